/*
 * Downloads a list of image URLs one after another on the calling worker thread, saving them under
 * the save path, in an album subfolder when a name is given. A notification keyed by the task id
 * reports progress. It is posted through TaskRunner before the loop, after each file and at the
 * end, and a toast then offers to open the folder. The static activeCount rises in the constructor
 * and falls after run()'s loop; SQDownloadService polls it to decide when to stop.
 */
package com.app.feel.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.z28j.db.dao.DownloadFile;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.pelmebex.frame.PageLauncher;
import com.pelmebex.lifecycle.RequestManager;
import com.pelmebex.lifecycle.TaskCallback;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.fileinfo.FileChooserFragment;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.IntentUtil;
import com.z28j.mango.util.NotificationUtils;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.view.IOToast;

import java.io.File;

public class DownloadTask implements Runnable {
    private String albumName;
    private String[] urls;
    private String savePath;
    private int taskId;
    /**
     * Opens a file chooser page on the save path. It stays null when no activity is current at
     * construction.
     */
    private Intent resultIntent;
    private RequestManager downloader = new RequestManager();

    /**
     * Incremented for each constructed task and decremented after run()'s loop. SQDownloadService
     * stops only when it is 0 or less.
     */
    public static int activeCount = 0;

    public DownloadTask(String albumName, String[] urls, String savePath,
                        int taskId) {
        this.albumName = albumName;
        this.urls = urls;
        this.savePath = savePath;
        this.taskId = taskId;

        // A null path defaults to the images directory.
        if (this.savePath == null) {
            this.savePath = StorageManager.imagesDir;
        }

        Activity activity = AppState.getActivity();
        if (activity != null) {
            Bundle args = new Bundle();
            args.putString("path", this.savePath);
            args.putInt("sortType", 1);
            args.putString("title", ResourceUtil.getString2(R.string.p2));
            args.putBoolean("doNotShowNewFolderButton", true);
            resultIntent = PageLauncher.buildIntent(activity, HomeActivity.class,
                    FileChooserFragment.class, args);
        }

        activeCount++;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getAlbumName() {
        // An empty album name falls back to "Image" in notification titles.
        if (TextUtils.isEmpty(albumName)) {
            return "Image";
        }
        return albumName;
    }

    @Override
    public void run() {
        // A null or empty list returns before any notification is shown.
        if (urls == null)
            return;

        if (urls.length == 0) {
            return;
        }

        final int count = urls.length;

        // The first notification shows 0 / count before any file is fetched.
        TaskRunner.post(null, new TaskCallback(null) {
            @Override
            public void onResult(Object result) {
                super.onResult(result);


                NotificationUtils.showNotification(getTaskId(),
                        R.drawable.bn, ResourceUtil.getString2(R.string.cm) + " 《"
                                + getAlbumName() + "》",
                        ResourceUtil.getString2(R.string.b9) + " : 0 / " + count,
                        ResourceUtil.getString2(R.string.cm), resultIntent);
            }
        });

        int finished = 0;
        int lost = 0;
        int index = 0;

        for (; index < urls.length; index++) {
            String url = urls[index];
            String dir = savePath;

            if (dir == null) {
                dir = StorageManager.imagesDir;
            }

            // For example, album "Trip" with the images directory saves each file under
            // imagesDir/Trip.
            if (!TextUtils.isEmpty(albumName)) {
                dir += File.separator + albumName;
            }

            DownloadFile task = new DownloadFile();
            task.setUrl(url);
            final DownloadItem downloadItem = new DownloadItem(task);
            downloadItem.setSaveDir(new File(dir));

            // Downloads synchronously on this worker thread
            DownloadTask2 dt = new DownloadTask2(downloadItem);
            dt.run();

            // Failures count toward progress too, so the text shows files processed rather than
            // files succeeded. After 2 successes and 1 failure out of 5, it reads 3 / 5.
            if (dt.finished) {
                finished++;
            } else {
                lost++;
            }



            // Copied into final locals so each posted callback keeps this iteration's counts.
            final int _finished = finished;
            final int _lost = lost;

            TaskRunner.post(null, new TaskCallback(null) {
                @Override
                public void onResult(Object result) {
                    super.onResult(result);



                    NotificationUtils.showNotification(getTaskId(),
                            R.drawable.bn, ResourceUtil.getString2(R.string.cm) + " 《"
                                    + getAlbumName() + "》",
                            ResourceUtil.getString2(R.string.b9) + " : " + (_finished + _lost) + " / " + count,
                            null, resultIntent);
                }
            });
        }

        activeCount--;

        TaskRunner.post(null, new TaskCallback(null) {
            @Override
            public void onResult(Object result) {

                super.onResult(result);

                // The final text always reports the full URL count, and the notification is
                // cancelled 3000 ms later.
                NotificationUtils.showNotification(getTaskId(),
                        R.drawable.bn, ResourceUtil.getString2(R.string.b6) + " 《"
                                + getAlbumName() + "》",
                        ResourceUtil.getString2(R.string.gp) + " : " + count + " "
                                + ResourceUtil.getString2(R.string.n3),
                        ResourceUtil.getString2(R.string.b6), resultIntent);

                NotificationUtils.cancelDelayed(getTaskId(), 3000);
            }
        });

        ToastUtils.showIOToast(new IOToast.IOToastBuilder(ResourceUtil.getString2(R.string.j0),
                ResourceUtil.getString2(R.string.ii), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startActivitySafely(resultIntent);
            }
        }));
    }

}
