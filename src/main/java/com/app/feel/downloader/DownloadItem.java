/*
 * Wraps a stored DownloadFile record with in-memory download state: the target File, a cached file
 * name and icon value, the current speed and a ready/busy flag. While ready, getDownloadedBytes
 * re-reads the size from disk, from the final file or its ".download" partner; while busy it
 * returns the counter the running task sets. A task therefore calls markBusy before writing and
 * reset when it stops. Progress, progress text and isIncomplete all derive from getDownloadedBytes
 * and getTotalSize, so a negative total counts as finished and a total of zero as still pending.
 */
package com.app.feel.downloader;

import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.db.dao.DownloadFile;
import com.z28j.helper.FileTypeResolver;

import java.io.File;

public class DownloadItem {

    private DownloadFile downloadFile;
    private long cachedLength = -1;
    private long offset = 0;
    private boolean fileExists = true;
    private String fileHash = null;

    private long downloadedBytes = 0;

    private String fileName;

    /**
     * True when no task is writing; getDownloadedBytes and getProgressText change behaviour on
     * this flag.
     */
    private boolean ready = true;
    private long speed = 0;
    private File file;

    private File saveDir;


    public String getUrl() {
        return downloadFile.getUrl();
    }
    public DownloadItem(DownloadFile downloadFile) {
        setDownloadFile(downloadFile);
    }

    public void setTotalSize(long s) {
        downloadFile.setTotal_size(s);
    }

    public void setDownloadFile(DownloadFile d) {
        this.downloadFile = d;
        // With no stored path, file stays null until setFilePath supplies one.
        if (this.downloadFile.getFile() != null) {
            file = new File(this.downloadFile.getFile());
            fileExists = file.exists() && file.isFile();
        }
    }


    public void setSaveDir(File saveDir) {
        this.saveDir = saveDir;
    }

    public void setMime(String mime) {
        this.downloadFile.setMime(mime);
    }


    public DownloadFile getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setFilePath(String filePath) {

        // A null path leaves file unchanged, but the cached name is still cleared so getFileName
        // recomputes it.
        if (filePath != null) {
            downloadFile.setFile(filePath);

            file = new File(filePath);
            fileExists = file.exists() && file.isFile();
        }

        fileName = null;
    }

    public File getFile() {
        return file;
    }

    public void setSpeed(long s) {
        speed = s;
    }

    public String getFilePath() {
        return downloadFile.getFile();
    }

    public String getMime() {
        return downloadFile.getMime();
    }

    public long getTotalSize() {

        // A missing total is reported as 0, which isIncomplete treats as not yet finished.
        Long size = downloadFile.getTotal_size();
        return size == null ? 0 : size;
    }

    public long getDownloadedBytes() {

        // Only while idle is the size read from disk; for example, if the final file is missing
        // but "x.mp4.download" holds 3000 bytes, 3000 is stored and returned, and if neither
        // exists the result is 0.
        if (isReady() && file != null) {
            File f = file;

            long downloaded = 0;

            if (f.exists()) {
                downloaded = f.length();

            } else {

                String filePath = f.getAbsolutePath();
                String tempPath = filePath + ".download";

                f = new File(tempPath);

                if (f.exists() && f.isFile()) {
                    downloaded = f.length();
                }

            }

            downloadedBytes = downloaded;
        }

        return downloadedBytes;
    }


    public boolean isReady() {
        return ready;
    }

    public void markBusy() {
        ready = false;
    }

    public void reset() {
        speed = 0;
        ready = true;
    }

    public String getFileName() {
        // The name is taken from the file once and reused until setFilePath clears it.
        if (fileName == null && file != null) {
            fileName = file.getName();
        }
        return fileName;
    }

    public long getSpeed() {
        return speed;
    }

    public String getFileHash() {
        // Computed on first use and kept; refreshFileHash recomputes it after the file changes.
        if (fileHash == null) {
            fileHash = FileTypeResolver.getIconForFile(file);
        }
        return fileHash;
    }

    public void refreshFileHash() {
        fileHash = FileTypeResolver.getIconForFile(file);
    }

    public String getReferer() {
        if (downloadFile != null) {
            return downloadFile.getReferer();
        }
        return null;
    }


    public String getUserAgent() {
        if (downloadFile != null) {
            return downloadFile.getUserAgent();
        }
        return null;
    }



    public File getSaveDir() {
        // Falls back to the storage base directory when no directory was set.
        return saveDir != null ? saveDir : StorageManager.getBaseDir();
    }

    public long getId() {

        if (downloadFile == null) {
            return 0;
        } else {

            return downloadFile.getId() == null ? 0 : downloadFile.getId();
        }

    }



    public String getProgressText() {

        String downloaded = FileUtils.formatSize(getDownloadedBytes());
        String prefix = downloaded + "/" + FileUtils.formatSize(getTotalSize());
        // Once downloaded reaches a positive total, or the total is negative, only the downloaded
        // size is shown; otherwise the text is "downloaded/total | " followed by a resource string
        // when idle or by the speed per second while busy.
        if (getDownloadedBytes() >= getTotalSize() && getTotalSize() > 0) {
            return downloaded;
        } else if (getTotalSize() < 0) {
            return downloaded;
        } else {

            if (isReady()) {
                String s = ResourceUtil.getString2(R.string.j4);
                return prefix + " | " + s;
            } else {
                return prefix + " | " + (FileUtils.formatSize(getSpeed()) + "/S");
            }
        }
    }

    public int getProgress() {
        if (!isIncomplete()) {
            return 100;
        } else if (getTotalSize() > 0) {

            // Float division avoids integer truncation to 0; for example, 512 of 2048 bytes gives
            // 0.25 and then 25.
            int progress = (int) (((float) getDownloadedBytes() / (float) getTotalSize()) * 100);
            return progress;
        }

        return 0;
    }

    public boolean isIncomplete() {
        // For example: total 0 gives incomplete, total -1 gives complete, and total 100 with 100
        // downloaded gives complete.
        return !(getDownloadedBytes() >= getTotalSize() && getTotalSize() > 0) && getTotalSize() >= 0;
    }


}
