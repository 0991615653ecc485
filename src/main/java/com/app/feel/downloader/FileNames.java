/*
 * Picks the local path for a new download. getFileName prefers the filename parameter of
 * Content-Disposition and keeps only its last path segment; without one it asks Android's
 * URLUtil.guessFileName, using the URL and MIME type. getUniquePath then numbers the name until
 * neither the file nor its ".download" partial exists in the folder.
 */
package com.app.feel.downloader;

import android.text.TextUtils;
import android.webkit.URLUtil;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

import java.io.File;

/**
 * File names for downloads: from the Content-Disposition header, else guessed from the URL and
 * MIME type, made unique in the target folder.
 */
public class FileNames {

    public static String buildPath(File dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }

    public static String buildPathFromResponse(File dir, GetMethod response, String url) {
        Header type = response.getResponseHeader("Content-Type");
        String mime = type == null ? null : type.getValue();
        return getUniquePath(dir, getFileName(response.getResponseHeader("Content-Disposition"), url, mime));
    }

    public static String guessFileName(String url, String mime) {
        return URLUtil.guessFileName(url, null, mime);
    }

    /**
     * "a.txt" becomes "a(1).txt", "a(2).txt"... while that name or its ".download" temp file
     * exists.
     */
    public static String getUniquePath(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        // dot > 0, so a leading dot is not an extension: ".nomedia" becomes ".nomedia(1)". Only
        // the last dot splits, so "a.tar.gz" becomes "a.tar(1).gz".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // Say "a.txt" exists and "a(1).txt.download" exists: a(1).txt is rejected and a(2).txt is
        // returned.
        for (int i = 1; file.exists() || new File(file.getPath() + ".download").exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
        }
        return file.getAbsolutePath();
    }

    public static String getFileName(Header contentDisposition, String url, String mime) {
        if (contentDisposition != null) {
            // The first element with a non-empty filename wins.
            for (HeaderElement element : contentDisposition.getElements()) {
                NameValuePair filename = element.getParameterByName("filename");
                if (filename != null && !TextUtils.isEmpty(filename.getValue())) {
                    // getName keeps the last segment, so a filename of "../docs/a.pdf" becomes
                    // "a.pdf".
                    return new File(filename.getValue()).getName();
                }
            }
        }
        return guessFileName(url, mime);
    }
}
