/*
 * Downloads one DownloadItem on a worker thread, reporting through a DownloadListener2. A base64
 * image URL is decoded and saved as a PNG in one step; any other URL is fetched over HTTP with a
 * Range header, so a partial ".download" file is resumed. Bytes go to the temp file, and only a
 * run that ends without failure and with the full total renames it to the final path. The item's
 * ready flag is the stop signal: the copy loop ends as soon as reset marks the item ready. A
 * static speed limit is shared by all tasks and applied as a growing or shrinking sleep per chunk.
 */
package com.app.feel.downloader;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.z28j.mango.util.BitmapUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public class DownloadTask2 implements Runnable {

    private DownloadItem item = null;
    private DownloadListener2 listener;
    /**
     * Static, so one limit applies to every task; Long.MAX_VALUE never triggers throttling, and a
     * value of 0 or less disables it.
     */
    public static long speedLimit = Long.MAX_VALUE;
    /**
     * Milliseconds slept after each 4096-byte chunk, adjusted once per second.
     */
    private long throttleDelay = 0;
    /**
     * Set just before onComplete, and only when a listener is attached.
     */
    public boolean finished = false;


    public DownloadTask2(DownloadItem cacheItem) {
        this.item = cacheItem;
    }

    private String getTempPath() {
        return item.getFile() + ".download";
    }

    /**
     * Makes sure both parent directories exist and removes directories sitting at either path. An
     * existing final file is moved onto the temp path so it is resumed; for example, a 1000-byte
     * final file becomes a 1000-byte temp file and the downloaded count becomes 1000.
     */
    private void prepareFiles() {
        File finalFile = new File(item.getFilePath());
        File newTemp = new File(getTempPath());

        File parent = finalFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        parent = newTemp.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        if (finalFile.exists() && finalFile.isDirectory()) {
            finalFile.delete();
        }

        if (newTemp.exists() && newTemp.isDirectory()) {
            newTemp.delete();
        }

        long initSize = 0;

        if (finalFile.exists()) {
            if (newTemp.exists()) {
                newTemp.delete();
            }
            finalFile.renameTo(newTemp);
            initSize = newTemp.length();
        } else if (newTemp.exists()) {
            initSize = newTemp.length();
        }

        item.setDownloadedBytes(initSize);

    }

    public void setListener(DownloadListener2 l) {
        this.listener = l;
    }

    @Override
    public void run() {

        // A base64 data URL needs no network: the image is decoded and written directly.
        if (ImageUtil.isBase64Uri(item.getUrl())) {

            item.markBusy();

            if (this.listener != null) {
                this.listener.onStart(item);
            }

            if (item.getFile() == null) {
                // The name is the MD5 of the whole URL plus ".png", so the same data URL always
                // maps to the same file.
                String filePath = FileNames.buildPath(item.getSaveDir(), Md5Util.stringMd5(item.getUrl()) + ".png");
                this.item.setFilePath(filePath);

                if (this.listener != null) {
                    this.listener.onFileResolved(item);
                }
            }

            Bitmap bitmap = ImageUtil.decodeBase64Image(item.getUrl());
            // An existing file or directory at the path is removed before writing the PNG.
            if (item.getFile().exists()) {
                FileUtils.deleteRecursively(item.getFile());
            }

            boolean result = BitmapUtils.saveAsPng(bitmap, item.getFile().getAbsolutePath());

            if (result) {
                item.setDownloadedBytes(item.getFile().length());
                if (this.listener != null) {

                    finished = true;
                    this.listener.onComplete(item);
                }
            } else {
                if (this.listener != null) {
                    this.listener.onError(item, 2200);
                }
            }
            item.setSpeed(0L);
            item.reset();

            // Dropping the item means this task cannot be run again.
            this.item = null;

            return;
        }
        // The item is still ready here, so getDownloadedBytes re-reads the size from disk; a
        // download already at its positive total is reported complete without any request.
        if (item.getDownloadedBytes() >= item.getTotalSize() && item.getTotalSize() > 0) {

            if (this.listener != null) {

                finished = true;

                this.listener.onComplete(item);
            }


        } else {

            RandomAccessFile randomAccessFile = null;
            InputStream is = null;
            GetMethod connection = null;
            HttpClient client = null;

            long timer;
            long diff;
            long bytesWrited;
            long bytesPerSecond;
            int read;
            long lastDownloaded;
            byte[] buffer;
            boolean failed = false;

            try {

                item.markBusy();

                if (this.listener != null) {
                    this.listener.onStart(item);
                }

                client = new HttpClient();
                connection = new GetMethod(item.getUrl());

                // This is the size just read from disk, for example 1000, which yields
                // "bytes=1000-".
                long startOffset = item.getDownloadedBytes();
                //set partial download if needed
                connection.addRequestHeader("Range", "bytes=" + startOffset + "-");

                String userAgent = item.getUserAgent();
                if (TextUtils.isEmpty(userAgent)) {
                    // A fixed mobile browser User-Agent is used when the item has none.
                    userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13E230 Safari/601.1";
                }

                connection.addRequestHeader("User-Agent", userAgent);

                String referer = item.getReferer();
                if (!TextUtils.isEmpty(referer)) {
                    connection.addRequestHeader("Referer", referer);
                }

                int status = client.executeMethod(connection);
                if (status != 200 && status != 206) {
                    throw new IOException("Unexpected response status " + status);
                }
                // A 200 means the server ignored the Range header and sends the whole body, so
                // writing must restart at byte 0.
                if (status == 200) {
                    startOffset = 0;
                }


                if (item.getTotalSize() <= 0) {
                    long contentLength = connection.getResponseContentLength();

                    // For a 206 the content length covers only the remaining bytes: 3000 remaining
                    // after offset 1000 gives a total of 4000.
                    item.setTotalSize(contentLength + startOffset);

                }

                if (item.getMime() == null) {
                    Header contentTypeHeader = connection.getResponseHeader("Content-Type");
                    if (contentTypeHeader != null) {
                        item.setMime(contentTypeHeader.getValue());
                    }
                }

                if (item.getFile() == null) {
                    // The name comes from the response and URL, so the path is resolved only after
                    // the request succeeds.
                    String filePath = FileNames.buildPathFromResponse(item.getSaveDir(), connection, item.getUrl());
                    this.item.setFilePath(filePath);

                    if (this.listener != null) {
                        this.listener.onFileResolved(item);
                    }
                }

                prepareFiles();

                randomAccessFile = new RandomAccessFile(getTempPath(), "rw");
                // If the server restarted from 0 while bytes exist locally, the temp file is
                // truncated and the counter reset before writing.
                if (item.getDownloadedBytes() > startOffset) {
                    randomAccessFile.setLength(startOffset);
                    item.setDownloadedBytes(startOffset);
                }
                randomAccessFile.seek(item.getDownloadedBytes());
                is = connection.getResponseBodyAsStream();
                buffer = new byte[4096];

                timer = System.currentTimeMillis();
                lastDownloaded = item.getDownloadedBytes();


                while (true) {
                    // The ready check comes first, so calling reset on the item stops the loop
                    // before another read.
                    if (item.isReady() || (read = is.read(buffer)) == -1)
                        break;

                    randomAccessFile.write(buffer, 0, read);

                    item.setDownloadedBytes(item.getDownloadedBytes() + read);


                    diff = System.currentTimeMillis() - timer;
                    if (diff >= 1000) {

                        bytesWrited = item.getDownloadedBytes() - lastDownloaded;
                        // For example, 300000 bytes over 1500 ms gives 300000 / 1.5 = 200000 bytes
                        // per second.
                        bytesPerSecond = (long) ((bytesWrited) / (diff / 1000f));

                        timer = System.currentTimeMillis();
                        lastDownloaded = item.getDownloadedBytes();

                        item.setSpeed(bytesPerSecond);

                        if (listener != null) {
                            listener.onSpeedChanged(item, bytesPerSecond);
                        }

                        // grow the per-chunk delay while above the limit, shrink it otherwise
                        if (speedLimit > 0 && bytesPerSecond > speedLimit) {
                            // The delay rises by 5 ms per second spent over the limit and falls by
                            // 1 ms per second at or under it.
                            throttleDelay = throttleDelay + 5;
                        } else if (throttleDelay > 0) {
                            throttleDelay = throttleDelay - 1;
                        }


                    }

                    if (throttleDelay > 0) {
                        try {
                            Thread.sleep(throttleDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (FileNotFoundException e) {
                // Each exception type reports its own code to the listener, and all of them mark
                // the run as failed.
                failed = true;
                if (listener != null) {
                    listener.onError(item, 2300);
                }

            } catch (final IOException e) {
                failed = true;
                if (listener != null) {
                    listener.onError(item, 2400);
                }
            } catch (Throwable e) {
                failed = true;
                if (listener != null) {
                    listener.onError(item, 2200);
                }
            } finally {
                if (randomAccessFile != null) {
                    try {
                        // The length of the temp file replaces the in-memory count as the final
                        // downloaded size.
                        item.setDownloadedBytes(randomAccessFile.length());
                        randomAccessFile.close();
                    } catch (Throwable e) {
                    }
                }


                if (connection != null) {
                    // Aborting before release closes the connection, so an unread body is not
                    // drained on a stopped download.
                    connection.abort();
                    connection.releaseConnection();
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable e) {
                        //ignore
                    }
                }
            }


            // A failed run always takes this branch; otherwise a total of 0 or less never does, so
            // such a download is treated as done and renamed.
            if (failed || item.getDownloadedBytes() < item.getTotalSize()) {
                // reset makes the item ready again, so later size queries read the partial temp
                // file from disk.
                item.reset();
                if (listener != null) {
                    listener.onStopped(item);
                }
            } else {

                final String filePath = item.getFilePath();
                // The total is pinned to the bytes actually received, which also fixes a total
                // that was unknown or negative.
                item.setTotalSize(item.getDownloadedBytes());

                if (!TextUtils.isEmpty(filePath)) {
                    File f1 = new File(filePath);
                    File f2 = new File(getTempPath());
                    // Any file at the final path is deleted first so the rename of the temp file
                    // can take its place.
                    if (f1.exists()) {
                        f1.delete();
                    }

                    f2.renameTo(f1);
                    item.reset();

                    if (this.listener != null) {

                        finished = true;


                        this.listener.onComplete(item);
                    }
                }
            }
        }

        // Both paths end with speed cleared, the item ready again and the item released from this
        // task.
        item.setSpeed(0L);
        item.reset();

        this.item = null;

    }


}
