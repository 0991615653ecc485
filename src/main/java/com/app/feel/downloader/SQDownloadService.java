/*
 * Runs album downloads in the background by handing each album URL list to DownloadManagerHolder's
 * executor as a DownloadTask. A timer checks every 10 seconds, starting 10 seconds after creation.
 * It stops the service once DownloadManagerHolder reports no active download and
 * DownloadTask.activeCount has dropped to zero or below.
 */
package com.app.feel.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.z28j.mango.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SQDownloadService extends Service {
    public static final String TAG = "SQDownloadService";

    private Timer timer = new Timer();

    /**
     * Each album task takes the current value and increments it, so tasks from one service
     * instance get distinct notification ids.
     */
    private int nextTaskId = 14223;

    @Override
    public void onCreate() {
        super.onCreate();

        ToastUtils.logDebug("DownloadService启动", new Object[0]);

        // Stops the service once no download is running and no album task is left
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!DownloadManagerHolder.getInstance().isDownloading()
                        && DownloadTask.activeCount <= 0) {
                    // The timer is cancelled before stopping, so the check does not repeat.
                    timer.cancel();

                    ToastUtils.logDebug("所有下载任务已结束，关闭Service", new Object[0]);
                    Intent intent = new Intent(SQDownloadService.this,
                            SQDownloadService.class);

                    stopService(intent);
                }
            }
        }, 10000, 10000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ToastUtils.logDebug("DownloadService结束", new Object[0]);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, an empty action or an unrecognised action is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("START_DOWNLOAD_ALBUM")) {
                    handleAlbumDownload(intent);
                } else if (action.equals("START_DOWNLOAD")) {
                    handleDownload(intent);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void handleDownload(Intent intent) {

    }

    private void handleAlbumDownload(Intent intent) {
        // Album name and path may be absent, in which case DownloadTask falls back to its
        // defaults.
        String[] urls = intent.getStringArrayExtra("ALBUM_DATA");
        String albumName = intent.getStringExtra("ALBUM_NAME");
        String savePath = intent.getStringExtra("ALBUM_PATH");

        // A missing or empty URL array starts no task and leaves activeCount unchanged.
        if (urls != null && urls.length > 0) {
            DownloadTask task = new DownloadTask(albumName, urls, savePath,
                    nextTaskId++);
            DownloadManagerHolder.getInstance().executor.execute(task);
        }
    }
}
