/*
 * Two static GET helpers. Both use open, which sets the timeouts, and copy, which streams the body
 * in 8 KB chunks. The String form runs on the caller's thread and turns every failure into null.
 * The file form starts its own thread and reports only through the listener, so callers should not
 * use the file until onSuccess or onFailure.
 */
package com.z28j.mango.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP GET: a page into a String (search tips), or a file onto disk in the background
 * (upgrade APK).
 */
public class Downloader {

    public interface DownloadListener2 {
        void onProgress(long total, long current);

        void onSuccess();

        void onFailure();
    }

    /**
     * params are appended to the query, encoded with encodeCharset; the body is decoded with
     * decodeCharset. Returns null on any failure or a status other than 2xx.
     */
    public static String download(String url, Map<String, String> params, String encodeCharset, String decodeCharset) {
        // Declared outside the try so the finally block can always disconnect.
        HttpURLConnection connection = null;
        try {
            StringBuilder sb = new StringBuilder(url);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // The first parameter gets '?' unless the URL already has one. For "a?x=1"
                    // with q = "a b", the result is "a?x=1&q=a+b".
                    sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(entry.getKey(), encodeCharset))
                            .append('=').append(URLEncoder.encode(entry.getValue(), encodeCharset));
                }
            }
            connection = open(sb.toString());
            // Integer division maps 200 to 299 to 2; a 304 gives 3, and the method returns null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A total of -1 and no listener means no progress is reported.
            copy(connection.getInputStream(), out, -1, null);
            return new String(out.toByteArray(), decodeCharset);
        } catch (Throwable e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns at once; the file is written on a new thread, which also calls the listener.
     */
    public static void download(final String url, final File dest, final DownloadListener2 listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open(url);
                    if (connection.getResponseCode() / 100 != 2) {
                        // Throwing turns a non-2xx status into the same onFailure path as any
                        // other error.
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    File parent = dest.getParentFile();
                    // The result of mkdirs is not checked. If it fails, the FileOutputStream that
                    // follows throws, which leads to onFailure.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    // try-with-resources closes the file before onSuccess, so the file is complete
                    // when the listener hears of success.
                    try (OutputStream out = new FileOutputStream(dest)) {
                        // getContentLength gives -1 when the server sends no length, and
                        // onProgress then sees -1 as the total.
                        copy(connection.getInputStream(), out, connection.getContentLength(), listener);
                    }
                    // The listener runs on the download thread, not the caller's thread.
                    listener.onSuccess();
                } catch (Throwable e) {
                    // A failure partway through leaves whatever was already written in dest.
                    listener.onFailure();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "Downloader").start();
    }

    private static HttpURLConnection open(String url) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 15 s, and each read may wait up to 30 s.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /**
     * Closes in but not out, which the caller owns. current is a running byte count: for a
     * 20000-byte body read in full buffers, progress reports 8192, 16384 and 20000.
     */
    private static void copy(InputStream in, OutputStream out, long total, DownloadListener2 listener) throws java.io.IOException {
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                if (listener != null) {
                    listener.onProgress(total, current);
                }
            }
        } finally {
            in.close();
        }
    }
}
