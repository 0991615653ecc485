/*
 * Wraps the system DownloadManager as a lazily created singleton. enqueue builds a request from
 * the URL, name, MIME type, cookie and referer, hands it to the manager and records a DownloadTask
 * under the returned id. The receiver registered in the constructor listens for finished downloads
 * and ignores ids it did not record. For recorded ids it fills in the task through queryTask and,
 * for .apk names, may install the finished file. If no context or no download service is
 * available, manager stays null, no receiver is registered and every enqueue reports failure.
 */
package com.z28j.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.garralia.feel.R;
import com.app.setting.AppSettings;
import com.z28j.mango.util.ApkInstaller;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载助手
 */
public class DownloadHelper {
    /**
     * Set once in the constructor; null means the context or the download service was missing,
     * which enqueue checks first.
     */
    private DownloadManager manager;
    private IntentFilter completeFilter;

    public DownloadHelper() {
        Context context = AppState.getContext();
        if (context == null) {
            return;
        }
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is an inner class, so it reads this helper's tasks map; it is registered on
        // the context obtained from AppState.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Only ids recorded by enqueue pass, so completions of downloads started elsewhere
                // are ignored; a broadcast without the id extra yields -1.
                if (tasks.containsKey(downloadId)) {
                    // enqueue never learns the local file, so queryTask reads it from the
                    // manager's row for this id.
                    DownloadTask task = queryTask(downloadId);
                    ToastUtils.showToastRes(R.string.b6);
                    // fileName is set only when enqueue got a non-empty name, so unnamed downloads
                    // never reach auto-install.
                    String fileName = task.fileName;
                    String uri = task.uri;
                    // 如果是自动安装
                    if (fileName != null && fileName.endsWith(".apk")) {
                        // Installs when the global setting is on or the download URL contains
                        // autoinstall=true anywhere, since contains matches any substring.
                        if (AppSettings.isInstallApkAutomatically() || (uri != null && uri.contains("autoinstall=true"))) {
                            if (task.localUri != null && task.localUri.startsWith("file://")) {
                                LogUtil.logInfo("SystemDownloader", task.localUri);
                                String filePath = task.localUri.substring("file://".length());
                                if (!TextUtils.isEmpty(filePath)) {
                                    ApkInstaller.installApk(new File(filePath));
                                    ToastUtils.logDebug("自动安装");
                                }
                            }
                        }
                    }
                }
            }
        }, completeFilter);
    }

    /**
     * 入队
     * @param uri 下载的地址
     * @param mimeType 文件类型
     * @param fileName 文件名
     * @param cookie 下载所需cookie
     * @param referer 来源页面
     * @return 是否已入队
     */
    public boolean enqueue(String uri, String mimeType, String fileName, String cookie, String referer) {
        if (manager == null) {
            ToastUtils.showToastRes(R.string.gd);
            return false;
        }
        // Any throwable while building or queueing, such as the IllegalArgumentException that
        // Request throws for non-HTTP(S) URIs, ends at the shared failure toast below.
        try {
            DownloadTask task = new DownloadTask();
            task.uri = uri;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
            // The name is recorded whenever one is given, but a destination is set only when the
            // name resolves inside Downloads; otherwise the manager chooses its default location.
            if (AppState.getContext() != null &
                    !TextUtils.isEmpty(fileName)) {
                task.fileName = fileName;
                // A failure while resolving or setting the destination is only logged, and the
                // download still proceeds to the default location.
                try {
                    if (isInsideDownloadsDir(fileName)) {
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (!TextUtils.isEmpty(mimeType)) {
                request.setMimeType(mimeType);
            }
            if (!TextUtils.isEmpty(cookie)) {
                request.addRequestHeader("Cookie", cookie);
            }
            if (!TextUtils.isEmpty(referer)) {
                request.addRequestHeader("Referer", referer);
            }
            // The id is stored before returning so the completion receiver can find this task.
            task.downloadId = manager.enqueue(request);
            tasks.put(task.downloadId, task);
            ToastUtils.showToastRes(R.string.gf);
            return true;
        } catch (Throwable error) {
            error.printStackTrace();
        }
        ToastUtils.showToastRes(R.string.gd);
        return false;
    }

    /**
     * Canonicalizes both paths, resolving .. and symlinks, and requires the target to lie strictly
     * below the base. With base /sdcard/Download, a/b.apk passes and ../b.apk becomes
     * /sdcard/b.apk and fails. The appended separator also rejects ../Download2/x, which starts
     * with the base name but is a sibling.
     */
    private static boolean isInsideDownloadsDir(String fileName) throws IOException {
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    /**
     * Maps download id to task; enqueue fills it, and the receiver and queryTask read it. Its
     * initializer runs before the constructor body despite its position, so the receiver never
     * sees it null.
     */
    private Map<Long, DownloadTask> tasks = new HashMap<Long, DownloadTask>();

    /**
     * Returns the stored task, or a new one holding only the id. It fills localUri and uri from
     * the manager's row only where they are empty, so values from enqueue are kept. A stored task
     * is updated in place, and with no matching row the task comes back unchanged. Relies on
     * manager being non-null.
     */
    public DownloadTask queryTask(long downloadId) {
        DownloadTask task = tasks.get(downloadId);
        if (task == null) {
            task = new DownloadTask(downloadId);
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = manager.query(query);
        if (c.moveToFirst()) {
            if (TextUtils.isEmpty(task.localUri)) {
                task.localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
            if (TextUtils.isEmpty(task.uri)) {
                task.uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
            }
        }
        c.close();
        return task;
    }

    /**
     * Per-download record; localUri is only ever filled by queryTask.
     */
    private static class DownloadTask {
        public long downloadId;
        public String uri;
        public String fileName;
        public String localUri;

        public DownloadTask() {}

        public DownloadTask(long downloadId) {
            this.downloadId = downloadId;
        }
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that happen once even across threads.
     */
    private static class InstanceHolder {
        public static final DownloadHelper instance = new DownloadHelper();
    }

    public static DownloadHelper getInstance() {
        return InstanceHolder.instance;
    }

}
