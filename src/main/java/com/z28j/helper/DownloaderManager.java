package com.z28j.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.z28j.download.DownloadHelper;
import com.garralia.feel.R;
import com.app.feel.downloader.DownloadDialog;
import com.app.feel.downloader.DownloadManagerHolder;
import com.z28j.gson.model.DownloaderConfig;
import com.z28j.gson.model.DownloaderListConfig;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.IntentUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;

/**
 * Routes a download URL to the in-app downloader, the default download path or an external
 * downloader app chosen by the user. The external downloaders come from a list in the config at
 * "root/half_year_update/downloader_list", cached in listConfig. The user's choice is a package
 * name or "DEFAULT"/"SYSTEM", stored in Prefs under "KEY_DOWNLOADER" and cached in
 * selectedDownloader. getSelectedDownloader, isDownloaderInstalled and selectDownloader work
 * together so that a choice whose app is missing or unlisted falls back to "DEFAULT".
 * startDownload sends external downloads as an ACTION_SEND text intent aimed at the chosen app's
 * launcher component.
 */
public class DownloaderManager {

    /** 下载列表 */
    private static DownloaderListConfig listConfig;

    /**
     * 获取下载列表
     * 
     * @return DownloaderListConfig
     */
    public static DownloaderListConfig getDownloaderList() {
        // A null config result is not cached, so the config is read again on the next call.
        if (listConfig == null) {
            listConfig = ConfigUtil.getObject("root/half_year_update/downloader_list", DownloaderListConfig.class);
        }
        return listConfig;
    }

    /**
     * 开始下载，会先判断使用系统或者其他下载器下载
     * 
     * @param url
     */
    public static void startDownload(String url) {
        Activity activity = AppState.getActivity();
        // 如果内部下载能处理，就使用内部下载
        if (DownloadManagerHolder.getInstance().isHandled(url) && activity != null) {
            DownloadDialog dialog = new DownloadDialog(activity, url, null, 0, null, null, null, null);
            dialog.show();
            return;
        }

        // 获取用户的选择
        String downloader = DownloaderManager.getSelectedDownloader();
        // 检测是否是默认下载使用
        if (StringUtils.isEqualIgnoreCase(downloader, "DEFAULT")
                || StringUtils.isEqualIgnoreCase(downloader, "SYSTEM")) {
            if (activity != null) {
                DownloadDialog dialog = new DownloadDialog(activity, url, null, 0, null, null, null, null);
                dialog.show();// 下载时应该弹出对话,不能开新线程
                return;
            } else {// 如果这时activity就是为null,只能放在后台下载
                DownloadHelper.getInstance().enqueue(url, null, null, null, null);
                return;
            }
        }
        // The empty-URL check only guards the external path. The in-app and default branches above
        // still get an empty or null URL.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 否则尝试使用其他下载器进行下载
        try {
            // Sends the URL to the selected downloader's component from the config. Any throw is
            // logged and shown as a toast instead of propagating.
            Intent sharedIntent = buildShareIntent(url);
            if (sharedIntent == null) {
                return;
            }
            // If no config entry matches, config is null and the next line throws into the catch
            // below.
            DownloaderConfig config = findDownloaderConfig(downloader);
            sharedIntent.setComponent(new ComponentName(config.pkgName, config.launcherClassName));
            IntentUtil.startActivitySafely(sharedIntent);
        } catch (Throwable e) {
            StatsUtils.logError("downloadByAdmError");
            ToastUtils.showToastRes(R.string.b7);
        }
    }

    private static String selectedDownloader;

    /**
     * 获取选择了的下载器名称
     * 
     * @return String
     */
    public static String getSelectedDownloader() {
        // The preference is read only once. After that the cached value is rechecked for
        // installation on every call.
        if (selectedDownloader == null) {
            selectedDownloader = Prefs.getString("KEY_DOWNLOADER", "DEFAULT");
        }
        // 如果选择的下载器不可用，恢复默认
        if (!isDownloaderInstalled(selectedDownloader)) {
            // selectDownloader writes "DEFAULT", clears the cache and calls back into this method.
            // That inner call reloads "DEFAULT", which always counts as installed, so the
            // recursion stops after one level and selectedDownloader holds "DEFAULT" when this
            // call returns.
            selectDownloader("DEFAULT");
        }
        return selectedDownloader;
    }

    /**
     * 判断下载器是否存在
     * 
     * @param downloader
     * @return boolean
     */
    public static boolean isDownloaderInstalled(String downloader) {
        // These two names are compared case-sensitively here, unlike the ignore-case comparison in
        // startDownload.
        if (StringUtils.isEqual(downloader, "DEFAULT")
                || StringUtils.isEqual(downloader, "SYSTEM")) {
            return true;
        }

        DownloaderListConfig downloaderListInfo = getDownloaderList();
        if (downloaderListInfo == null) {
            return false;
        }

        if (downloaderListInfo.donwloaders == null) {
            return false;
        }
        for (DownloaderConfig item : downloaderListInfo.donwloaders) {
            // A package counts as installed only if it is both in the configured list and present
            // on the device. Example: a package the user picked that was later dropped from the
            // config returns false even if it is still installed.
            if (StringUtils.isEqualIgnoreCase(item.pkgName, downloader)) {
                return AppUtils.checkInstalled(downloader);
            }
        }
        return false;
    }

    /**
     * 获取选择了的下载器名字
     * 
     * @return String
     */
    public static String getSelectedDownloaderName() {
        String downloader = getSelectedDownloader();
        if (StringUtils.isEqual(downloader, "DEFAULT")) {
            // Returns null for a package with no matching config entry.
            return ResourceUtil.getString2(R.string.au);
        } else if (StringUtils.isEqual(downloader, "SYSTEM")) {
            return ResourceUtil.getString2(R.string.ga);
        } else {
            DownloaderConfig downloaderConfig = DownloaderManager.findDownloaderConfig(downloader);
            if (downloaderConfig != null) {
                return downloaderConfig.downloaderName;
            }
        }
        return null;
    }

    /**
     * 选择下载器，如果下载器不存在，则使用默认
     * 
     * @param packageName
     */
    public static void selectDownloader(String packageName) {
        String selectDownloader = packageName;
        if (!DownloaderManager.isDownloaderInstalled(selectDownloader)) {
            selectDownloader = "DEFAULT";
        }

        Prefs.putString("KEY_DOWNLOADER", selectDownloader);
        // Clearing the cache makes the following getSelectedDownloader call reload the value just
        // written and validate it again.
        selectedDownloader = null;

        DownloaderManager.getSelectedDownloader();
    }

    /**
     * 搜索下载器详细数据
     * 
     * @param name
     * @return DownloaderConfig
     */
    public static DownloaderConfig findDownloaderConfig(String name) {

        DownloaderListConfig downloaderListInfo = DownloaderManager.getDownloaderList();
        if (downloaderListInfo == null) {
            return null;
        }
        if (downloaderListInfo.donwloaders == null) {
            return null;
        }
        for (DownloaderConfig item : downloaderListInfo.donwloaders) {
            if (StringUtils.isEqualIgnoreCase(item.pkgName, name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The URL is copied into three extras, including EXTRA_TEXT, so that receivers reading
     * different keys all see it. FLAG_ACTIVITY_NEW_TASK lets the intent be started from a
     * non-Activity context.
     */
    private static final Intent buildShareIntent(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Intent shareintent = new Intent(Intent.ACTION_SEND);
        shareintent.setType("text/plain"); // 设置其内容类型
        if (!TextUtils.isEmpty(content)) {
            shareintent.putExtra("sms_body", content);
            shareintent.putExtra(Intent.EXTRA_TEXT, content); // 设置分享的内容
            shareintent.putExtra("Kdescription", content);
        }
        shareintent.putExtra(Intent.EXTRA_SUBJECT, "分享xxx");// 设置分享的主题
        shareintent.putExtra(Intent.EXTRA_TITLE, "我是标题xxx");// 设置分享的标题
        shareintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return shareintent;
    }
}
