/*
 * Downloads the update APK, shows progress in a notification, checks the file against the expected
 * MD5 and opens the system installer. onStart starts the download through Downloader with a
 * listener. onHandleIntent keeps the IntentService worker alive by polling the static downloading
 * flag every 500 ms until a listener callback clears it. The same flag turns away a second
 * download while one runs. Both reuse of a cached matching APK and a successful download post the
 * file path to installHandler, which opens the installer if the file still exists.
 */
package com.z28j.mango.upgrade;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.app.mango.Resources2;
import com.z28j.mango.net.Downloader;
import com.z28j.mango.util.NotificationUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.Md5Util;

import java.io.File;

public class UpgradeService extends IntentService {
    public UpgradeService() {
        super("UpgradeService");
    }

    public UpgradeService(String name) {
        super(name);
    }

    /**
     * Set just before the download starts and cleared in onSuccess or onFailure; a hash mismatch
     * goes through onFailure, so it is cleared on that path too. It is volatile so the worker
     * thread's poll sees writes made by the callbacks.
     */
    public static volatile boolean downloading = false;
    /**
     * A fixed id, so every progress, success or failure update replaces the same notification.
     */
    private static int notificationId = 18765;
    /**
     * Byte count at the last notification refresh; reset at the start of each download.
     */
    private long lastProgressBytes = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the service. msg.obj
     * carries the absolute APK path.
     */
    private Handler installHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Same what-code as both sendMessage calls in download.
            if (msg.what == 634) {
                File apkFile = new File(msg.obj.toString());
                if (apkFile.exists()) {
                    Intent installintent = new Intent(Intent.ACTION_VIEW);
                    installintent.setDataAndType(
                            UrlUtils.getFileUri(apkFile),
                            "application/vnd.android.package-archive");
                    installintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Lets the installer read the file behind the URI from UrlUtils.getFileUri.
                    installintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getApplication().startActivity(installintent);
                }
            }
        }
    };

    /**
     * The download is started here, before super.onStart queues the intent for onHandleIntent. The
     * queued intent only keeps the worker waiting. Intents without a URL start nothing.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        String downloadUrl = intent.getStringExtra("KEY_DOWNLOAD_URL");
        String md5 = intent.getStringExtra("KEY_DOWNLOAD_MD5");

        if (!TextUtils.isEmpty(downloadUrl)) {
            download(downloadUrl, md5);
        }
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Keeps the service from stopping while a download is still running.
        while (downloading) {
            SystemClock.sleep(500);
        }
    }

    public void download(String downloadUrl, final String md5) {
        if (downloading) {
            return;
        }
        final File destFile = UpgradeManager.getApkFile(md5);
        if (destFile == null) {
            return;
        }
        // A cached file is reused only if its hash matches. Otherwise it is deleted before
        // downloading again.
        if (!TextUtils.isEmpty(md5) && destFile.exists()) {
            String fileMd5 = Md5Util.fileMd5(destFile);
            // Case-insensitive comparison, so upper- and lower-case hex digests both match.
            if (!TextUtils.isEmpty(fileMd5) && fileMd5.toUpperCase().equals(md5.toUpperCase())) {
                installHandler.sendMessage(installHandler.obtainMessage(634, destFile.getAbsolutePath()));
                return;
            } else {
                destFile.delete();
            }
        }

        ToastUtils.showToast(getString(Resources2.Strings.UpgradeDownloading));

        // Set before Downloader runs, so a start that arrives mid-download returns at the top of
        // this method.
        downloading = true;
        final NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = NotificationUtils.createNotification(
                Resources2.Drawable2.icon_upgrade, String.format(getString(Resources2.Strings.UpgradeNotifyTitle), getString(Resources2.Strings.app_name)),
                getString(Resources2.Strings.UpgradeDownloading),
                getString(Resources2.Strings.UpgradeStarted),
                new Intent()
        );
        // createNotification may return null; then every notification update is skipped but the
        // download still runs.
        if (builder != null) {
            builder.setProgress(100, 0, false);
            builder.setContentInfo("0%");
            builder.setContentText(getString(Resources2.Strings.UpgradeDownloading));
            manager.notify(notificationId, builder.build());
        }

        lastProgressBytes = 0;

        Downloader.download(downloadUrl, destFile, new Downloader.DownloadListener2() {
            @Override
            public void onProgress(long total, long current) {
                // Throttles notification refreshes to one per 100 KB received.
                if (current - lastProgressBytes >= 100 * 1024 /*100kb*/) {
                    // Example: total 4,000,000 and current 1,000,000 give progress 25.
                    int progress = (int) ((float) current / (float) total * 100);
                    if (builder != null) {
                        builder.setProgress(100, progress, false);
                        builder.setContentInfo(progress + "%");
                        builder.setContentText(getString(Resources2.Strings.UpgradeDownloading));
                        manager.notify(notificationId, builder.build());
                    }
                    lastProgressBytes = current;
                }
            }

            @Override
            public void onSuccess() {
                // With no expected MD5, any completed download is accepted.
                if (!TextUtils.isEmpty(md5)) {
                    String downloadedMd5 = Md5Util.fileMd5(destFile);
                    // A mismatched file is deleted and reported through onFailure, which also
                    // clears downloading.
                    if (TextUtils.isEmpty(downloadedMd5) || !downloadedMd5.toUpperCase().equals(md5.toUpperCase())) {
                        destFile.delete();
                        onFailure();
                        return;
                    }
                }
                if (builder != null) {
                    builder.setProgress(100, 100, false);
                    builder.setContentInfo("100%");
                    builder.setContentText(getString(Resources2.Strings.UpgradeDownloaded));
                    if (destFile.exists()) {
                        Intent installintent = new Intent(Intent.ACTION_VIEW);
                        installintent.setDataAndType(
                                UrlUtils.getFileUri(destFile),
                                "application/vnd.android.package-archive");
                        installintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Tapping the finished notification opens the installer for the downloaded
                        // file.
                        PendingIntent pending2 = PendingIntent.getActivity(UpgradeService.this, 1, installintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        builder.setContentIntent(pending2);
                    }
                    manager.notify(notificationId, builder.build());
                }
                // The installer is also opened right away, without a tap.
                installHandler.sendMessage(installHandler.obtainMessage(634, destFile.getAbsolutePath()));
                downloading = false;
            }

            @Override
            public void onFailure() {
                if (builder != null) {
                    builder.setContentText(getString(Resources2.Strings.UpgradeFailed));
                }
                // The failure notification links to this app's store page instead.
                String marketUrl = "market://details?id=" + getPackageName();
                Intent goMarket = new Intent(Intent.ACTION_VIEW);
                goMarket.setData(Uri.parse(marketUrl));

                PendingIntent pendingIntent = PendingIntent.getActivity(UpgradeService.this, 1,
                        goMarket, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (builder != null) {
                    builder.setContentIntent(pendingIntent);
                }
                if (builder != null) {
                    manager.notify(notificationId, builder.build());
                }
                downloading = false;
            }
        });
    }

}
