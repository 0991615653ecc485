/*
 * fetchFileInfo reports through one of the two methods, called on a pool thread.
 */
package com.app.feel.downloader;

/**
 * Result of DownloadManagerHolder.fetchFileInfo.
 */
public interface ItemCallback {
    void onSuccess(DownloadItem item);

    void onFailure();
}
