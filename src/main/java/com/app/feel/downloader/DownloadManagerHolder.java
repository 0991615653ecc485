/*
 * A single process-wide instance that owns the download list and starts its tasks. The list is
 * read from the database on first use, newest first. addDownload puts a new item into the table
 * and at index 0 of the list, then queues its task. The running set keeps one item from ever
 * having two tasks. pause only resets the item; the task notices, exits and removes itself from
 * the set. Header requests and downloads share one three-thread pool, and every task reports to
 * one shared listener that writes the item's row back to the database.
 */
package com.app.feel.downloader;

import android.app.Activity;
import android.text.TextUtils;

import com.app.setting.AppSettings;
import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.pelmebex.frame.FileChooserListener;
import com.pelmebex.frame.FrameActivity;
import com.z28j.db.dao.DownloadFile;
import com.z28j.db.dao.DownloadFileDao;
import com.z28j.fileinfo.FileChooserFragment;
import com.z28j.helper.DbManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.StorageUtils;
import com.z28j.mango.util.ToastUtils;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The internal downloader: the download list (kept in the DOWNLOAD_FILE table), one DownloadTask2
 * a running item on the shared executor, the list page and the download folder choice.
 */
public class DownloadManagerHolder {

    /**
     * addDownload calls these on the caller's thread. Through downloadUrl they arrive on a pool
     * thread.
     */
    public interface DownloadCallback {
        void onError();

        void onFilesExist(List<DownloadFile> files);

        void onDownloadAdded(DownloadItem item);
    }

    /**
     * Told when the list page or the folder chooser closes.
     */
    public interface DownloadListener2 {
        void onSuccess();

        void onFailure();
    }

    /**
     * resumeTask calls onTaskLoaded once per matching item, then onFilesLoaded with all their
     * rows, then onFinished, always in that order and on the caller's thread.
     */
    public interface TaskCallback {
        void onTaskLoaded(DownloadItem item);

        void onFilesLoaded(List<DownloadFile> files);

        void onFinished();
    }

    private static final DownloadManagerHolder instance = new DownloadManagerHolder();

    /**
     * Header requests and downloads share these three threads. With three downloads running, a new
     * fetchFileInfo waits in the queue until one of them ends.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    private List<DownloadItem> items;
    /**
     * A concurrent set, because start adds on the caller's thread while the worker removes on a
     * pool thread.
     */
    private final Set<DownloadItem> running = ConcurrentHashMap.newKeySet();

    public static DownloadManagerHolder getInstance() {
        return instance;
    }

    private DownloadFileDao getDao() {
        return DbManager.getDaoSession().getDownloadFileDao();
    }

    /**
     * Newest first, loaded from the database on first use.
     */
    public synchronized List<DownloadItem> getItems() {
        // The method is synchronized, so two threads arriving on the first call load the table
        // only once. A copy-on-write list lets the page iterate while addDownload inserts at index
        // 0 from another thread.
        if (items == null) {
            items = new CopyOnWriteArrayList<>();
            for (DownloadFile file : getDao().queryBuilder().orderDesc(DownloadFileDao.Properties.Time).list()) {
                items.add(new DownloadItem(file));
            }
        }
        return items;
    }

    /**
     * URLs this downloader already holds, and data: images that only it can save.
     */
    public boolean isHandled(String url) {
        return ImageUtil.isBase64Uri(url) || hasTask(url);
    }

    public boolean isDownloading() {
        return !running.isEmpty();
    }

    public boolean isRunning(DownloadItem item) {
        return running.contains(item);
    }

    /**
     * Silent downloads (the URL says silentdownload=true) go to the cache folder with no dialog.
     */
    public boolean isSilentDownload(String url) {
        // A plain substring test: "?x=silentdownload=true" also counts, as does the text inside
        // any other parameter's value.
        return url != null && url.contains("silentdownload=true");
    }

    public boolean hasTask(String url) {
        return !findItems(url).isEmpty();
    }

    /**
     * Scans the whole list on every call; a null url matches nothing and yields an empty list.
     */
    private List<DownloadItem> findItems(String url) {
        List<DownloadItem> found = new ArrayList<>();
        for (DownloadItem item : getItems()) {
            if (url != null && url.equals(item.getUrl())) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * Asks the server for the size, type and name; the item's path is a free name in the download
     * folder (the cache folder for silent downloads). The callback runs off the main thread.
     */
    public void fetchFileInfo(final String url, final String mime, final String referer, final String userAgent,
                              final ItemCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try, so the finally block can release the connection even
                // when executeMethod throws.
                GetMethod method = null;
                try {
                    method = new GetMethod(url);
                    if (!TextUtils.isEmpty(userAgent)) {
                        method.addRequestHeader("User-Agent", userAgent);
                    }
                    if (!TextUtils.isEmpty(referer)) {
                        method.addRequestHeader("Referer", referer);
                    }
                    // Only the status and headers are used; the body is never read, and the
                    // finally block aborts the connection.
                    int status = new HttpClient().executeMethod(method);
                    // Only a 2xx status passes. For example 404 / 100 = 4 fails, while 206 / 100 =
                    // 2 passes.
                    if (status / 100 != 2) {
                        callback.onFailure();
                        return;
                    }
                    // The folder is chosen before naming, so getUniquePath checks for clashes in
                    // the folder the file will really go to.
                    File dir = isSilentDownload(url) ? new File(StorageUtils.getCachePath()) : StorageManager.getBaseDir();
                    Header type = method.getResponseHeader("Content-Type");
                    // A null id leaves the key to the database insert. A MIME type from the caller
                    // wins; only when it is null is the response's Content-Type used, and with
                    // neither the type stays null.
                    DownloadFile file = new DownloadFile(null, FileNames.buildPathFromResponse(dir, method, url), url,
                            method.getResponseContentLength(), System.currentTimeMillis(),
                            mime != null || type == null ? mime : type.getValue());
                    file.setReferer(referer);
                    file.setUserAgent(userAgent);
                    callback.onSuccess(new DownloadItem(file));
                } catch (Throwable e) {
                    // Any throwable, including one from header parsing or path building, ends as a
                    // single onFailure.
                    callback.onFailure();
                } finally {
                    if (method != null) {
                        // abort drops the connection instead of draining the unread body, then
                        // releaseConnection frees the method's hold on it.
                        method.abort();
                        method.releaseConnection();
                    }
                }
            }
        });
    }

    public void downloadUrl(String url, final DownloadCallback callback) {
        // No MIME type, referer or user agent is passed, so the type comes only from the response
        // and no extra headers are sent.
        fetchFileInfo(url, null, null, null, new ItemCallback() {
            @Override
            public void onSuccess(DownloadItem item) {
                addDownload(item, callback);
            }

            @Override
            public void onFailure() {
                callback.onError();
            }
        });
    }

    /**
     * A URL already in the list is not added again: the callback gets its files instead.
     */
    public void addDownload(DownloadItem item, DownloadCallback callback) {
        // Checks the table, not the in-memory list, by exact URL. It runs a database query on the
        // calling thread, which is a pool thread when called from downloadUrl.
        List<DownloadFile> existing = getDao().queryBuilder()
                .where(DownloadFileDao.Properties.Url.eq(item.getUrl())).list();
        if (!existing.isEmpty()) {
            callback.onFilesExist(existing);
            return;
        }
        // The insert comes first because it assigns the row key that the listener's later update
        // calls write through.
        getDao().insert(item.getDownloadFile());
        getItems().add(0, item);
        start(item);
        // Runs after start has queued the task, so the download may already be under way when the
        // caller hears about it.
        callback.onDownloadAdded(item);
    }

    /**
     * Runs (or resumes from the bytes on disk) the item's download on the executor.
     */
    public void start(final DownloadItem item) {
        // add returns false when the item is already in the set, so a second tap or a resumeTask
        // call cannot queue a second task for it.
        if (!running.add(item)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadTask2 task = new DownloadTask2(item);
                task.setListener(taskListener);
                task.run();
                // Removed only after run returns, whether the task finished, failed or was paused.
                // isRunning stays true while the task winds down.
                running.remove(item);
            }
        });
    }

    /**
     * The running task sees the item ready again and stops after its current chunk.
     */
    public void pause(DownloadItem item) {
        // running is left alone, so until the task exits, another tap in the list still sees it
        // running and calls pause again.
        item.reset();
    }

    /**
     * Matching items are reported newest first. start=true restarts only incomplete items, and
     * start skips any that are already running. An unknown url gives an empty list, then
     * onFinished.
     */
    public void resumeTask(String url, boolean start, TaskCallback callback) {
        List<DownloadFile> files = new ArrayList<>();
        for (DownloadItem item : findItems(url)) {
            callback.onTaskLoaded(item);
            files.add(item.getDownloadFile());
            if (start && item.isIncomplete()) {
                start(item);
            }
        }
        callback.onFilesLoaded(files);
        callback.onFinished();
    }

    /**
     * Opens the list page over the current page; the listener hears when it closes.
     */
    public void showDownloadList(DownloadListener2 listener) {
        // The current activity must be a FrameActivity; otherwise no page opens and the listener
        // hears onFailure at once.
        Activity activity = AppState.getActivity();
        if (activity instanceof FrameActivity) {
            DownloadFragment fragment = new DownloadFragment();
            fragment.setListener(listener);
            ((FrameActivity) activity).pushPage(fragment);
        } else {
            listener.onFailure();
        }
    }

    /**
     * Lets the user pick a folder; the pick becomes the download location.
     */
    public void chooseDownloadPath(final DownloadListener2 listener) {
        Activity activity = AppState.getActivity();
        if (!(activity instanceof FrameActivity)) {
            listener.onFailure();
            return;
        }
        FileChooserFragment fragment = new FileChooserFragment();
        fragment.setTitleId(R.string.b8);
        fragment.setRootDir(StorageManager.getBaseDir());
        fragment.setMode(2);
        fragment.setResultListener(new FileChooserListener() {
            @Override
            public void onLeave(int type, Object data) {
            }

            @Override
            public void onResult(int type, Object data) {
                // Any other result type, or data that is not a File, counts as failure and leaves
                // the saved location unchanged.
                if (type == 2 && data instanceof File) {
                    AppSettings.setDownloadLocation(((File) data).getAbsolutePath());
                    // The new location is saved first, so StorageManager.resolveBaseDir runs with
                    // it in place.
                    StorageManager.resolveBaseDir();
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        });
        ((FrameActivity) activity).pushPage(fragment);
    }

    /**
     * One listener for every task, so its methods can run on up to three pool threads at once.
     */
    private final DownloadListener2Impl taskListener = new DownloadListener2Impl();

    /**
     * Keeps the database row in step with the worker and says when a file is done or failed.
     */
    private class DownloadListener2Impl implements com.app.feel.downloader.DownloadListener2 {
        @Override
        public void onStart(DownloadItem item) {
        }

        @Override
        public void onFileResolved(DownloadItem item) {
            // Saves the row once the task has resolved the file, so the table holds what the task
            // set on the item.
            getDao().update(item.getDownloadFile());
        }

        @Override
        public void onSpeedChanged(DownloadItem item, long bytesPerSecond) {
        }

        @Override
        public void onComplete(DownloadItem item) {
            // update writes by the row key that the insert in addDownload gave the item.
            getDao().update(item.getDownloadFile());
            ToastUtils.showToastRes(R.string.b6);
        }

        @Override
        public void onError(DownloadItem item, int code) {
            // The row is not written here, so it keeps the values last saved.
            ToastUtils.showToastRes(R.string.gd);
        }

        @Override
        public void onStopped(DownloadItem item) {
        }
    }
}
