/*
 * Decides whether to offer an app update, shows the upgrade dialog, and hands the chosen APK URL
 * and expected MD5 to UpgradeService for download. The update config is loaded from ConfigUtil
 * into the static config field and shared by checkUpgrade, loadUpgradeConfig, showUpgradeDialog
 * and the channel filters. checkUpgrade filters by version and channel, then applies a popup
 * policy to decide whether to show the dialog. showUpgradeDialog checks in the background whether
 * a matching APK is already cached; if so, OK installs it directly. startInstall obtains the
 * install-packages permission on Android 8.0+ before starting the service, and getApkFile gives
 * both classes the same cache path for a given MD5.
 */
package com.z28j.mango.upgrade;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.app.mango.Resources2;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.model.UpdateConfig;
import com.z28j.mango.model.UpdateConfigMd5;
import com.z28j.mango.view.SmoothCheckBox.SmoothCheckBox;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.mango.util.ActivityDispatcher;
import com.z28j.mango.util.ApkInstaller;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.Md5Util;
import com.z28j.mango.util.NetworkUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;

import java.io.File;

public class UpgradeManager {
    /**
     * Loaded only while null, so the first successful load is kept for the life of the process and
     * reused by every check.
     */
    private static UpdateConfig config;
    /**
     * Cleared each time a dialog is built and set by the background MD5 check when the cached APK
     * matches; the OK button reads it to skip the mobile-network warning when nothing needs
     * downloading.
     */
    private static boolean apkVerified;

    private static void prepare() {

    }

    /**
     * Same filtering as loadUpgradeConfig, plus a red-dot cutoff: a reddotVsersion of 0 or less
     * means no limit. Example: with reddotVsersion 120, current version 120 returns the config and
     * 121 returns null.
     */
    public static UpdateConfig getAvailableConfig() {
        UpdateConfig config = UpgradeManager.loadUpgradeConfig();
        if (config == null) {
            return null;
        }
        long currentVersion = AppUtils.getVersionCode();
        // 未越过小红点版本
        // 根据小红点版本版本、更新版本、当前版本判断是否显示小红点
        if (config.reddotVsersion <= 0 || currentVersion <= config.reddotVsersion) {
            return config;
        }
        return null;
    }

    /**
     * Cache path keyed by the expected MD5, so a file downloaded for one build is never reused for
     * another. Example: md5 "ABC" gives <dir>/updABC.apk, and a null or empty md5 gives
     * <dir>/upd.apk. Returns null only when no context or storage directory is available.
     */
    public static File getApkFile(String md5) {
        Context context = AppState.getContext();
        if (context == null) {
            return null;
        }
        // Falls back to the external storage root when the app's external cache dir is
        // unavailable.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
            if (dir == null) {
                return null;
            }
        }
        if (TextUtils.isEmpty(md5)) {
            return new File(dir.getAbsolutePath(), "upd.apk");
        } else {
            return new File(dir.getAbsolutePath(), "upd" + md5 + ".apk");
        }
    }


    /**
     * isByHand marks a user-initiated check: every negative outcome then gives feedback, and the
     * dialog is always shown once the version and channel filters pass.
     */
    public static void checkUpgrade(boolean isByHand) {
        prepare();
        if (config == null) {
            // Same key as loadUpgradeConfig; both fill the shared static field.
            config = ConfigUtil.getObject("root/day_update/upgrade_config", UpdateConfig.class);
        }
        if (config == null) {
            if (isByHand) {
                // With no config at all, a manual check falls back to the store page.
                AppUtils.openOwnMarketPage();
            }
            return;
        }

        boolean showDialog = false;
        boolean showForfitDialog = false;
        if (config.open && !TextUtils.isEmpty(config.apkurl)) {
            long currentVersion = AppUtils.getVersionCode();
            // new_version is the target version code; an equal version counts as up to date.
            if (currentVersion >= config.new_version) {
                // 已经最新版本
                if (isByHand) {
                    ToastUtils.showToastRes(Resources2.Strings.CheckUpgradeTipsNewest);
                }
                return;
            }

            // The channel filters reuse the "newest" toast, so a user outside the rollout sees the
            // same message as one who is already updated.
            if (!matchesWhitelist()) {
                if (isByHand) {
                    ToastUtils.showToastRes(Resources2.Strings.CheckUpgradeTipsNewest);
                }
                return;
            }

            if (!passesBlacklist()) {
                if (isByHand) {
                    ToastUtils.showToastRes(Resources2.Strings.CheckUpgradeTipsNewest);
                }
                return;
            }

            // Popup "n-x", or a current version at or below closure_version, forces the update.
            // Example: closure_version 100 and current 98 force it whatever popup says.
            showForfitDialog = config.popup.equals("n-x");
            if (currentVersion <= config.closure_version) {
                showForfitDialog = true;
            }

            if (showForfitDialog) {
                showDialog = true;
            } else {
                // Optional popups apply only up to popupVsersion (0 or less means no limit). "0"
                // never shows, "1" shows once per checkid, "n-1" shows until "no longer prompt" is
                // ticked, and any other value shows on every check.
                if (config.popupVsersion <= 0 || currentVersion <= config.popupVsersion) {
                    if (!config.popup.equals("0")) {
                        if (config.popup.equals("1")) {
                            // KEY_HAS_POPUP_ is written whenever a dialog is shown, so a new
                            // checkid resets the once-only state.
                            showDialog = !Prefs.getBoolean("KEY_HAS_POPUP_" + config.checkid, false);
                        } else if (config.popup.equals("n-1")) {
                            showDialog = !Prefs.getBoolean("KEY_HAS_REFUSE_" + config.checkid, false);
                        } else if (config.popup.equals("n-n")) {
                            showDialog = true;
                        } else {
                            showDialog = true;
                        }
                    }
                }
            }

            // A manual check overrides the popup policy and popupVsersion but does not change
            // whether the update is forced.
            if (isByHand) {
                showDialog = true;
            }
            if (showDialog) {
                showUpgradeDialog(showForfitDialog, isByHand);
            }
        } else {
            if (isByHand) {
                ToastUtils.showToastRes(Resources2.Strings.CheckUpgradeTipsNewest);
            }
            return;
        }
    }

    /**
     * force makes the dialog non-cancelable and quits the current activity on cancel or after
     * install starts.
     */
    private static void showUpgradeDialog(boolean force, final boolean isByHand) {
        if (config == null) {
            return;
        }
        final Activity activity = AppState.getActivity();
        if (activity == null) {
            return;
        }

        String url = AppUtils.replacePlaceholders(config.apkurl);
        // replacePlaceholders may return null; the raw config URL is used then.
        final String downloadUrl = url != null ? url : config.apkurl;
        String md5 = null;
        // The first entry with a non-empty md5 wins if its matchUrl is empty or matches the URL,
        // so entry order in the config matters. If none applies, expectedMd5 stays null, the file
        // is upd.apk and UpgradeService skips the hash check.
        if (config.md5 != null) {
            for (UpdateConfigMd5 md5Obj : config.md5) {
                if (md5Obj != null && !TextUtils.isEmpty(md5Obj.md5)) {
                    if (TextUtils.isEmpty(md5Obj.matchUrl)) {
                        md5 = md5Obj.md5;
                        break;
                    } else if (downloadUrl.matches(md5Obj.matchUrl)) {
                        md5 = md5Obj.md5;
                        break;
                    }
                }
            }
        }

        final String expectedMd5 = md5;
        final File destApk = UpgradeManager.getApkFile(expectedMd5);

        // Reset so a verification from an earlier dialog cannot skip the mobile-network warning
        // for this one.
        apkVerified = false;

        String size = FileUtils.formatSize(config.apksize);
        String apkSize = ResourceUtil.getString2(Resources2.Strings.ApkFileSize) + size;

        final StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(config.new_version_name)) {
            builder.append(ResourceUtil.getString2(Resources2.Strings.NewVersionName) + config.new_version_name);
            builder.append("\r\n");
        }
        builder.append(apkSize);
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append(config.content);
        if (force) {
            builder.append("\r\n");
            builder.append("\r\n");
            builder.append(ResourceUtil.getString2(Resources2.Strings.ForeUpgradeTips));
        }

        final AlertDialog dialog = new AlertDialog(activity);
        // The "no longer prompt" box appears only on automatic, non-forced n-1 popups; ticking it
        // sets the refuse key that checkUpgrade reads.
        if (config.popup.equals("n-1") && !isByHand && !force) {
            dialog.setCheckBox(ResourceUtil.getString2(Resources2.Strings.NoLongerPrompt), false, new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    Prefs.putBoolean("KEY_HAS_REFUSE_" + config.checkid, isChecked);
                }
            });
        } else if (force) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelOnBack(false);
        }

        String cancelText;
        View.OnClickListener cancelClickListener;
        // In forced mode the left button quits the activity instead of just closing the dialog.
        if (force) {
            cancelText = ResourceUtil.getString2(Resources2.Strings.Quit);
            cancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.finish();
                    StatsUtils.logClick("UpgradeForceCancel");
                }
            };
        } else {
            cancelText = ResourceUtil.getString2(Resources2.Strings.cancel);
            cancelClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    StatsUtils.logClick("UpgradeCancel");
                }
            };
        }
        dialog.setLeftButton(cancelText, cancelClickListener);

        dialog.setRightButton(ResourceUtil.getString2(Resources2.Strings.ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On mobile data with no verified local APK, a second dialog asks for confirmation
                // before downloading.
                if (!apkVerified && NetworkUtil.isMobileNetwork(activity)) {
                    dialog.dismiss();
                    StatsUtils.logClick("UpgradeMobileNet");
                    final AlertDialog sureDownDialog = new AlertDialog(activity);
                    sureDownDialog.setTitle(Resources2.Strings.Tips);
                    sureDownDialog.setContent(ResourceUtil.getString2(Resources2.Strings.NetworkTips));
                    if (force) {
                        sureDownDialog.setCanceledOnTouchOutside(false);
                        sureDownDialog.setCancelOnBack(false);
                    }

                    sureDownDialog.setLeftButton(ResourceUtil.getString2(Resources2.Strings.cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            StatsUtils
                                    .logClick("UpgradeMobileNetCancel");
                            sureDownDialog.dismiss();
                            if (force) { // 如果是强更窗口，则退出
                                activity.finish();
                            }
                        }
                    });

                    sureDownDialog.setRightButton(ResourceUtil.getString2(Resources2.Strings.ok), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            StatsUtils
                                    .logClick("UpgradeMobileNetOk");
                            // The download starts before the dialog closes and, when forced,
                            // before the activity finishes.
                            startInstall(downloadUrl, expectedMd5);
                            sureDownDialog.dismiss();
                            if (force) {
                                activity.finish();
                            }
                        }
                    });
                    sureDownDialog.show();
                } else {
                    StatsUtils.logClick("UpgradeClick");
                    startInstall(downloadUrl, expectedMd5);
                    dialog.dismiss();
                    if (force) {
                        activity.finish();
                    }
                }
            }
        });

        dialog.setTitleText(config.title);
        dialog.setContent(builder.toString());
        dialog.setContentCentered(true);
        dialog.show();

        // Recorded even if the user cancels; this makes popup "1" a one-time prompt.
        Prefs.putBoolean("KEY_HAS_POPUP_" + config.checkid, true);

        StatsUtils.logClick(isByHand ?
                "UpgradeDialogShowByUser" :
                "UpgradeDialogShow");

        final File apkfile = destApk;
        // If a file for this MD5 exists, it is hashed off the main thread; on a match the dialog
        // gains a "downloaded" note and OK switches to a direct install.
        if (apkfile.exists()) {

            TaskRunner.execute(new Task() {
                @Override
                public Object doInBackground() {
                    String fileMd5 = Md5Util.fileMd5(apkfile);
                    if (StringUtils.isMd5Match(expectedMd5, fileMd5)) {
                        apkVerified = true;
                        return true;
                    } else {
                        apkVerified = false;
                        return false;
                    }
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);

                    // result is the Boolean returned by doInBackground.
                    if (result != null && (Boolean) result) {
                        builder.append("\r\n");
                        builder.append("\r\n");
                        builder.append(ResourceUtil.getString2(Resources2.Strings.UpgradeApkDownloaded));
                        dialog.setContent(builder.toString());
                        // Replaces the earlier OK listener, so the mobile-network confirmation no
                        // longer applies once the file is verified.
                        dialog.setRightButton(ResourceUtil.getString2(Resources2.Strings.InstallNow), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Activity current = AppState.getActivity();
                                // Without a foreground activity it goes through the service, which
                                // re-hashes the cached file and installs it without downloading if
                                // it matches.
                                if (current == null) {
                                    startInstall(downloadUrl, expectedMd5);
                                } else {
                                    StatsUtils.logClick("UpgradeByDownloaded");
                                    ApkInstaller.installApk(apkfile);
                                }
                                if (force && current != null) {
                                    current.finish();
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same filters as checkUpgrade without any UI: null when there is no config, the config is
     * closed, there is no URL, the app is up to date or the channel is filtered out.
     */
    public static UpdateConfig loadUpgradeConfig() {
        prepare();
        if (config == null) {
            config = ConfigUtil.getObject("root/day_update/upgrade_config", UpdateConfig.class);
        }
        if (config == null) {
            return null;
        }
        if (config.open) {
            if (TextUtils.isEmpty(config.apkurl)) {
                return null;
            }
            long currentVersion = AppUtils.getVersionCode();
            if (currentVersion >= config.new_version) {
                // 已经最新版本
                return null;
            }
            if (!matchesWhitelist()) {
                return null;
            }
            if (!passesBlacklist()) {
                return null;
            }
            return config;
        }
        return null;
    }

    /**
     * False only when a whitelist exists, the channel is known and the channel is not in it; a
     * missing context or empty channel lets the update through. Example: whitelist {"a","b"} and
     * channel "c" give false.
     */
    private static boolean matchesWhitelist() {
        if (config != null) {
            String[] whitelist = config.whitelist;
            if (whitelist == null) {
                return true;
            }
            Context context = AppState.getContext();
            if (context == null) {
                return true;
            }
            String chan = AppUtils.getRealChannel(context);
            if (TextUtils.isEmpty(chan)) {
                return true;
            }
            for (String ch : whitelist) {
                if (!TextUtils.isEmpty(ch) && ch.equals(chan)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The opposite of the whitelist check: false only when the known channel appears in the list.
     * Empty entries are ignored.
     */
    private static boolean passesBlacklist() {
        if (config != null) {
            String[] list = config.blacklist;
            if (list == null) {
                return true;
            }
            Context context = AppState.getContext();
            if (context == null) {
                return true;
            }
            String chan = AppUtils.getRealChannel(context);
            if (TextUtils.isEmpty(chan)) {
                return true;
            }
            for (String ch : list) {
                if (!TextUtils.isEmpty(ch) && ch.equals(chan)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * On Android 8.0+ the app must be allowed to request package installs. If it is not yet
     * allowed, the permission is requested through ActivityDispatcher and the download starts from
     * onGranted.
     */
    private static void startInstall(final String url, final String md5) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
            PackageManager pm = AppUtils.getPackageManager();
            if (pm == null) {
                return;
            }
            if (!pm.canRequestPackageInstalls()) {
                PermissionCallback callback = new PermissionCallback() {
                    @Override
                    public void onGranted(boolean isGranted) {
                        startDownloadService(url, md5);
                    }

                    @Override
                    public void onDenied() {

                    }
                };
                ActivityDispatcher.notifyActivity(Manifest.permission.REQUEST_INSTALL_PACKAGES, callback);
            } else {
                startDownloadService(url, md5);
            }
        } else {
            startDownloadService(url, md5);
        }
    }

    /**
     * The extra keys must match those read in UpgradeService.onStart.
     */
    private static void startDownloadService(String url, String md5) {
        Context context = AppState.getContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra("KEY_DOWNLOAD_URL", url);
        intent.putExtra("KEY_DOWNLOAD_MD5", md5);
        context.startService(intent);
    }

}
