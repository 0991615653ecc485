/*
 * Callbacks one DownloadTask2 makes while running one item. The manager's implementation saves the
 * row on onFileResolved and onComplete, and shows a toast on onComplete and onError.
 */
package com.app.feel.downloader;

/**
 * Progress of one DownloadTask2 run; error codes are 2200 (other or PNG save), 2300 (file not
 * found) and 2400 (IO).
 */
public interface DownloadListener2 {
    void onStart(DownloadItem item);

    void onFileResolved(DownloadItem item);

    void onSpeedChanged(DownloadItem item, long bytesPerSecond);

    void onComplete(DownloadItem item);

    void onError(DownloadItem item, int code);

    void onStopped(DownloadItem item);
}
