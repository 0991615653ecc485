/*
 * Handles a WebView's download requests for a BrowserView. A URL the download manager already
 * knows is resumed directly. Any other URL first triggers a storage permission request, and the
 * request goes on whether the permission is granted or denied. It then goes either to a selected
 * third-party downloader or to a DownloadDialog, which gets the file name from the headers plus
 * the activity, cookie and referer from the container.
 */
package com.z28j.feel.web;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.app.feel.downloader.DownloadDialog;
import com.app.feel.downloader.DownloadItem;
import com.app.feel.downloader.DownloadManagerHolder;
import com.app.feel.downloader.FileNames;
import com.garralia.feel.StorageManager;
import com.z28j.db.dao.DownloadFile;
import com.z28j.helper.DownloaderManager;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.util.ActivityDispatcher;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;

import java.util.List;

public class DownloadHandler implements DownloadListener {
    BrowserView container;

    public DownloadHandler(BrowserView container) {
        this.container = container;
    }

    private void showDownloadDialog(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String highlightDownload = DownloaderManager.getSelectedDownloader();
        // Any selection other than DEFAULT or SYSTEM (case-insensitive) is handed the URL, and no
        // dialog is shown.
        if (!StringUtils.isSameIgnoreCase(highlightDownload, "DEFAULT") && !StringUtils.isSameIgnoreCase(highlightDownload, "SYSTEM")) {
            DownloaderManager.startDownload(url);
            return;
        }

        String filenameFromHeader = null;
        if (!TextUtils.isEmpty(contentDisposition)) {
            // Parse the Content-Disposition value through a header object to get the file name
            org.apache.commons.httpclient.Header contentDispositionValue = null;
            try {
                org.apache.commons.httpclient.methods.GetMethod headerDecoder = new org.apache.commons.httpclient.methods.GetMethod(url);
                headerDecoder.addRequestHeader("Content-Disposition", contentDisposition);
                contentDispositionValue = headerDecoder.getRequestHeader("Content-Disposition");
            } catch (Throwable e) {
            }
            filenameFromHeader = FileNames.getFileName(contentDispositionValue, url, mimetype);
        }

        final Activity activity = container.getActivity();
        String cookie = container.getCookie();
        String referer = container.getUrl();
        DownloadDialog dialog = new DownloadDialog(activity,
                url, mimetype, contentLength, filenameFromHeader,
                cookie, referer, userAgent);
        dialog.show();
    }

    @Override
    public void onDownloadStart(final String url,
                                final String userAgent,
                                final String contentDisposition,
                                final String mimetype,
                                final long contentLength) {
        // Resumes the existing task with an empty callback and returns, so the same URL does not
        // create a second download.
        if (DownloadManagerHolder.getInstance().hasTask(url)) {
            DownloadManagerHolder.getInstance().resumeTask(url, true, new DownloadManagerHolder.TaskCallback() {
                @Override
                public void onTaskLoaded(DownloadItem item) {
                }

                @Override
                public void onFilesLoaded(List<DownloadFile> res) {
                }

                @Override
                public void onFinished() {
                }
            });
            return;
        }
        // Both outcomes show the dialog. Only a grant made by the user re-resolves the storage
        // base directory first.
        PermissionCallback callback = new PermissionCallback() {

            @Override
            public void onDenied() {
                ToastUtils.logDebug("onDenied", new Object[0]);
                showDownloadDialog(url, userAgent, contentDisposition, mimetype, contentLength);
            }

            @Override
            public void onGranted(boolean byUser) {
                ToastUtils.logDebug("onGranted", new Object[0]);
                if (byUser) {
                    StorageManager.resolveBaseDir();
                }
                showDownloadDialog(url, userAgent, contentDisposition, mimetype, contentLength);

            }

        };
        ActivityDispatcher.notifyActivity(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                callback, true);
    }

}
