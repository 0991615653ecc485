/*
 * Wraps the Android PackageManager for the app whose context AppState holds. It covers package
 * lookups, launcher-activity queries and manifest meta-data reads, and it starts other apps, the
 * store page or the settings screen through IntentUtil.startActivitySafely. Most methods return
 * null, false, 0 or an empty string instead of throwing when AppState has no context or a lookup
 * fails. Two results are kept in Prefs: the install channel, read once from meta-data and then
 * served from the stored value, and a per-package installed flag that isInstalled re-checks.
 * replacePlaceholders substitutes meta-data, channel and version values into a URL-like string.
 */
package com.z28j.mango.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.app.mango.Resources2;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils to get app infomation
 */
public class AppUtils {
    /**
     * Log tag used by toAppInfoList when it logs each resolved app.
     */
    private static final String TAG = "af";

    /**
     * Get package manager
     *
     * @return package manager
     */
    public static synchronized PackageManager getPackageManager() {
        // Most PackageManager lookups in this class go through here, so without an AppState
        // context they return their empty result; the catch turns any platform failure into null
        // as well.
        Context context = AppState.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Get package info
     *
     * @param packageName pkg name
     * @param flags       flags
     * @return package info
     */
    public static synchronized PackageInfo getPackageInfo(final String packageName,
            int flags) {
        // Both this method and getPackageManager are static synchronized, so they share the
        // AppUtils class lock and the nested call below re-enters it.
        if (AppState.getContext() == null) {
            return null;
        }
        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                // Throws NameNotFoundException for a package that is not installed; the catch maps
                // that, and any other failure, to null, which checkInstalled and launchApp read as
                // not installed.
                return pm.getPackageInfo(packageName, flags);
            }
        } catch (Throwable t) {
            return null;
        }
        return null;
    }

    /**
     * @param context      Context
     * @param metaDataName meta Data name
     * @return data from meta Data
     */
    public static String getMetaData(Context context, String metaDataName) {
        // A null or empty name returns null without any package lookup.
        if (context == null || TextUtils.isEmpty(metaDataName)) {
            return null;
        }
        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                // The package name comes from the given context, but the manager comes from
                // AppState's context.
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    Object value = appInfo.metaData.get(metaDataName);
                    if (value != null) {
                        // Meta-data values may be numbers or booleans, so they are converted with
                        // String.valueOf; for example an integer 5 comes back as "5".
                        return String.valueOf(value);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught here; other exceptions reach the caller.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param intent intent
     * @return resolves Info
     */
    public static List<ResolveInfo> queryActivities(Intent intent) {
        if (AppState.getContext() == null || intent == null) {
            return null;
        }
        PackageManager pmanager = getPackageManager();
        if (pmanager == null) {
            return null;
        }
        // Returns what queryIntentActivities gives with flags 0, so the list may be empty; null
        // means no context, no intent or no manager.
        return pmanager.queryIntentActivities(intent, 0);
    }

    /**
     * @param resolves the ResolveInfo s
     * @return the App Info list
     */
    public static List<AppInfo> toAppInfoList(List<ResolveInfo> resolves) {
        // Returns null rather than an empty list when there is no context, no manager or no input;
        // an empty input list gives an empty result.
        if (AppState.getContext() == null) {
            return null;
        }
        List<AppInfo> apps = new ArrayList<AppInfo>();
        PackageManager pmanager = getPackageManager();
        if (resolves == null || pmanager == null) {
            return null;
        }
        for (ResolveInfo r : resolves) {
            AppInfo app = new AppInfo();
            app.packageName = r.activityInfo.packageName;
            app.activityName = r.activityInfo.name;
            // Label and icon are loaded through the package manager for each entry, so a long list
            // costs one load per app.
            app.label = r.loadLabel(pmanager).toString();
            app.icon = r.loadIcon(pmanager);
            LogUtil.logInfo(TAG, "mAppName=" + app.label);
            LogUtil.logInfo(TAG, "mAppPkgName=" + app.packageName);
            LogUtil.logInfo(TAG, "mAppLauncherClassName=" + app.activityName);
            apps.add(app);
        }
        return apps;
    }

    /**
     * @param app    the target appInfo
     * @param intent intent
     */
    public static void shareToApp(AppInfo app, Intent intent) {
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Targets exactly the activity stored in the AppInfo, so the intent goes to that app
        // rather than through a chooser; NEW_TASK lets the start work from a non-activity context.
        intent.setComponent(new ComponentName(app.packageName, app.activityName));
        try {
            // A false result records an ErrorEvent with the value shareToAppError and shows the
            // ShareError toast; an exception is swallowed with no toast.
            if (!IntentUtil.startActivitySafely(intent)) {
                StatsUtils.logError("shareToAppError");
                ToastUtils.showToastRes(Resources2.Strings.ShareError);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * 启动商城
     *
     * @param packageName pkg name
     */
    public static void openMarketDetail(String packageName) {
        try {
            String urlFmt = "market://details?id=%s";
            String uri = String.format(urlFmt, packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A refused start and an exception both show the same NoMarket toast.
            if (!IntentUtil.startActivitySafely(intent)) {
                ToastUtils.showToastRes(Resources2.Strings.NoMarket);
            }
        } catch (Throwable t) {
            ToastUtils.showToastRes(Resources2.Strings.NoMarket);
        }
    }

    /**
     * Returns 0 when there is no context or no package info, so callers cannot tell that apart
     * from a real code of 0.
     */
    public static int getVersionCode() {
        final Context context = AppState.getContext();
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo pi = getPackageInfo(context.getPackageName(), 0);
            return pi != null ? pi.versionCode : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Get version tag, the format is like "V3.6.5"
     */
    public static String getVersionTag(Context context) {
        // A null context throws inside the try and, like a missing package info or versionName,
        // yields ""; otherwise the name gets a V prefix, e.g. 2.0 becomes V2.0.
        String version = null;
        try {
            final PackageInfo pInfo = getPackageInfo(context.getPackageName(), 0);
            version = pInfo != null ? pInfo.versionName : null;
        } catch (Throwable ignored) {
            // 无需处理
        }
        if (version == null) {
            return "";
        }
        return "V" + version;
    }

    /**
     * 得到 apk 的versionName
     *
     * @param context Context
     * @return apk 的versionName
     */
    public static String getVersionName(Context context) {
        // Same lookup as getVersionTag but returns the raw versionName, or null on any failure,
        // including a null context.
        String version = null;
        try {
            final PackageInfo pi = getPackageInfo(context.getPackageName(), 0);
            version = pi != null ? pi.versionName : null;
        } catch (Throwable t) {
        }
        return version;
    }

    /**
     * 检测一个app是否已安装
     *
     * @param packageName pkg name
     * @return installed, true; or false
     */
    public static boolean checkInstalled(String packageName) {
        try {
            if (AppState.getContext() == null) {
                return false;
            }
            // Only whether a PackageInfo comes back decides the result.
            final PackageInfo pm = getPackageInfo(packageName, PackageManager
                    .GET_ACTIVITIES);
            if (pm != null) {
                // Success records true under INSTALLED_PKG_FMT_<package>, e.g.
                // INSTALLED_PKG_FMT_com.example.app; this method never writes false, isInstalled
                // does that.
                Prefs.putBoolean(String.format("INSTALLED_PKG_FMT_%s", packageName), true);
                return true;
            }
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * 检测一个app是否已安装
     *
     * @param packageName pkg name
     * @return installed, true; or false
     */
    public static boolean isInstalled(String packageName) {
        // A stored true is confirmed with the package manager, and the key is set to false when
        // the app is no longer installed.
        if (Prefs.getBoolean(String.format("INSTALLED_PKG_FMT_%s", packageName), false)) {
            // Either branch ends in a live package lookup; the stored flag only decides whether a
            // failed lookup also clears the key.
            if (checkInstalled(packageName)) {
                return true;
            }
            Prefs.putBoolean(String.format("INSTALLED_PKG_FMT_%s", packageName), false);
            return false;
        }
        return checkInstalled(packageName);
    }

    /**
     * 获取apk文件安装渠道
     *
     * @param context 上下文
     * @return 返回 apk 文件安装渠道
     */
    public static String getInstallChannel(Context context) {
        // The first non-null channel read from meta-data is stored under APP_CHANNEL and served
        // from Prefs afterwards, even if the meta-data later changes; a null read is not stored,
        // so the meta-data is read again on the next call.
        String channel = Prefs.getString("APP_CHANNEL", null);
        if (channel == null) {
            channel = getRealChannel(context);
            if (channel != null) {
                Prefs.putString("APP_CHANNEL", channel);
            }
        }
        // Callers get "" rather than null when no channel is known.
        return channel == null ? "" : channel;
    }

    /**
     * 获取实际app的chanel
     *
     * @param context 上下文
     * @return 获取实际app的chanel
     */
    public static String getRealChannel(Context context) {
        // Always reads the APP_CHANNEL meta-data and skips the copy that getInstallChannel keeps
        // in Prefs; a null context throws here.
        Context cxt = context.getApplicationContext();
        return AppUtils.getMetaData(cxt, "APP_CHANNEL");
    }

    /**
     * 获取图标模式 也叫 icon tyle
     *
     * @param context Context
     * @return 获取icon tyle
     */
    public static String getIconType(Context context) {
        // Returns the ICON_TYPE meta-data as a string, or null if it is absent or the lookup
        // fails.
        return getMetaData(context.getApplicationContext(), "ICON_TYPE");
    }

    /**
     * 获取app的类型 MAIN_TYPE
     *
     * @param context 上下文
     * @return MAIN_TYPE 元数据的值
     */
    public static String getMainType(Context context) {
        return getMetaData(context.getApplicationContext(), "MAIN_TYPE");
    }

    /**
     * 尝试启动系统下载界面
     */
    public static boolean hasDownloadUi() {
        // Actually starts the package's launcher activity; true means a start was made, not just
        // that the package exists.
        return AppUtils.launchApp("com.android.providers.downloads.ui");
    }

    /**
     * 启动一个app
     *
     * @param packageName pkg name
     * @return launched, true; or false
     */
    public static boolean launchApp(String packageName) {
        if (AppState.getContext() == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // A null PackageInfo means the package is not installed, so no intent is built.
            PackageInfo pi = getPackageInfo(packageName, 0);
            if (pi == null) {
                return false;
            }
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Setting the package limits the query to that app's own launcher activities.
            resolveIntent.setPackage(pi.packageName);
            PackageManager pm = getPackageManager();
            if (pm == null) {
                return false;
            }
            List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent,
                    0);
            if (apps == null) {
                return false;
            }
            // Only the first launcher activity is used; an empty list makes next() throw, which
            // the catch turns into false.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName cn = new ComponentName(packageName1, className);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                // The new intent names the resolved activity explicitly and adds NEW_TASK; the
                // result is whatever startActivitySafely reports.
                return IntentUtil.startActivitySafely(intent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }


    /**
     * 启动本app的市场详情页面
     */
    public static void openOwnMarketPage() {
        final Context context = AppState.getContext();
        if (context == null) {
            return;
        }
        // Opens the store page for this app's own package name; nothing happens without a context.
        openMarketDetail(context.getPackageName());
    }

    /**
     * 通过包的启动 Intent 启动 app
     */
    public static boolean canLaunch(String packageName) {
        // Requires a current activity, although the launch intent is started through IntentUtil
        // rather than on that activity.
        if (AppState.getActivity() == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            if (pm == null) {
                return false;
            }
            // getLaunchIntentForPackage returns null for a package with no launcher entry or one
            // that is not installed; that value goes to startActivitySafely as is.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            return IntentUtil.startActivitySafely(intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * replace placeholders, holders like $ICON_TYPE$
     *
     * @param url url address
     */
    public static String replacePlaceholders(String url) {
        // Returns null for null input, for a missing context and for any exception during
        // substitution.
        if (url == null) {
            return null;
        }
        try {
            final Context context = AppState.getContext();
            if (context == null) {
                return null;
            }
            // Each token is looked up only if present, and String.replace swaps every occurrence;
            // a missing value becomes "".
            if (url.contains("$ICON_TYPE$")) {
                String iconType = AppUtils.getIconType(context);
                iconType = TextUtils.isEmpty(iconType) ? "" : iconType;
                url = url.replace("$ICON_TYPE$", iconType);
            }
            // For example a?c=$INSTALL_CHANNEL$&v=$VERSION_CODE$ with stored channel abc and
            // version code 42 becomes a?c=abc&v=42. This token may write APP_CHANNEL to Prefs
            // through getInstallChannel, while $REAL_CHANNEL$ always reads the meta-data.
            if (url.contains("$INSTALL_CHANNEL$")) {
                String iconType = AppUtils.getInstallChannel(context);
                iconType = TextUtils.isEmpty(iconType) ? "" : iconType;
                url = url.replace("$INSTALL_CHANNEL$", iconType);
            }
            if (url.contains("$REAL_CHANNEL$")) {
                String channel = AppUtils.getRealChannel(context);
                channel = TextUtils.isEmpty(channel) ? "" : channel;
                url = url.replace("$REAL_CHANNEL$", channel);
            }
            if (url.contains("$MAIN_TYPE$")) {
                String mainType = AppUtils.getMainType(context);
                mainType = TextUtils.isEmpty(mainType) ? "" : mainType;
                url = url.replace("$MAIN_TYPE$", mainType);
            }
            if (url.contains("$VERSION_CODE$")) {
                // getVersionCode gives 0 when the code is unavailable, so the token then becomes
                // 0, not "".
                String versionCode = String.valueOf((long) AppUtils.getVersionCode());
                versionCode = TextUtils.isEmpty(versionCode) ? "" : versionCode;
                url = url.replace("$VERSION_CODE$", versionCode);
            }
        } catch (Throwable t) {
            return null;
        }
        return url;
    }

    /**
     * 打开程序管理,传入正确的包名
     */
    public static boolean openAppSettings(Context context) {
        try {
            //Open the specific App Info page:
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The explicit component names the Settings app's details activity, and the package:
            // URI selects this app's entry in it.
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.applications.InstalledAppDetails"));
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null context throws on the line above and lands in the catch, which returns false.
            return IntentUtil.startActivitySafely(intent);
        } catch (Throwable ignored) {
            // 不处理
        }
        return false;
    }

    /**
     * Holder for one launchable activity; toAppInfoList fills it, and shareToApp reads packageName
     * and activityName to build the component.
     */
    public static class AppInfo {

        /**
         * icon should be display
         */
        public Drawable icon;
        /**
         * activity name
         */
        public String activityName;
        /**
         * package name
         */
        public String packageName;
        /**
         * label
         */
        public String label;

        /**
         * Constructor
         */
        public AppInfo() {
        }

        /**
         * Sets all four fields at once; toAppInfoList uses the empty constructor and assigns them
         * one by one.
         */
        public AppInfo(Drawable icon, String packageName, String activityName, String label) {
            this.icon = icon;
            this.packageName = packageName;
            this.activityName = activityName;
            this.label = label;
        }
    }
}
