/*
 * Collects file helpers on top of the config module's FileUtils. readString and writeString move
 * whole files as UTF-8 text and use prepareFile to clear the target path first. The size, path,
 * extension and mime helpers build on one another: getMimeTypeByName uses getExtension, and
 * isImage uses getMimeTypeByName. The validators check names and paths before a file is written.
 * Failures come back as null or false, never as exceptions.
 */
package com.z28j.mango.util;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * File helpers of the browser; closeQuietly, createFile and deleteRecursively come from the config
 * module's FileUtils.
 */
public class FileUtils extends com.pelmebex.config.util.FileUtils {

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readString(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bytes are read in 4 KB chunks until read returns -1.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The text is decoded once at the end, so a multi-byte character split across two
            // reads is still decoded correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // This runs on success and on failure alike; a null stream is passed when the open
            // itself failed.
            closeQuietly(in);
        }
    }

    /**
     * Replaces the file's content with the text as UTF-8, making the parent folders first.
     */
    public static boolean writeString(File file, String text) {
        if (file == null || text == null) {
            return false;
        }
        // Whatever was at the path, a file or a folder, is removed before writing, so a failed
        // write leaves no file there.
        prepareFile(file);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Clears the way for a new file: an old file or folder at this path is deleted and the parent
     * folders are made. The file itself is not created.
     */
    public static void prepareFile(File file) {
        if (file == null) {
            return;
        }
        deleteRecursively(file);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * For example 532 gives "532B", 1536 gives "1.5KB" and 3145728 gives "3.0MB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // The value is divided by 1024 per unit, up to TB: 1536 runs once, giving 1.5 and KB. 2^50
        // stops at TB with 1024.0.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot in every locale.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * The path as shown to the user: below external storage it starts from that folder's root.
     */
    public static String getDisplayPath(File file) {
        if (file == null) {
            return "";
        }
        String path = file.getAbsolutePath();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Adding the separator keeps a sibling such as root + "x" from matching. The result keeps
        // its leading separator, so root + "/Download/a.apk" gives "/Download/a.apk".
        if (path.startsWith(root + File.separator)) {
            return path.substring(root.length());
        }
        return path;
    }

    /**
     * Lower-case extension of the last path segment without the dot ("a/b.PNG?x=1" gives "png"),
     * or "" when there is none.
     */
    public static String getExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Query and fragment are cut first, so a dot or slash inside them is not read as part of
        // the name.
        String path = UrlUtils.getUrlKey(name);
        String segment = path.substring(path.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        // "a." and "noext" give "". ".bashrc" gives "bashrc", because its dot is at 0 and not at
        // the end.
        if (dot < 0 || dot == segment.length() - 1) {
            return "";
        }
        return segment.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Mime type from the file name's extension, or null when it is unknown.
     */
    public static String getMimeTypeByName(String name) {
        String extension = getExtension(name);
        if (extension.length() == 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean isImage(File file) {
        if (file == null) {
            return false;
        }
        String mimeType = getMimeTypeByName(file.getName());
        return mimeType != null && mimeType.startsWith("image/");
    }

    /**
     * True when the folder exists or can be made, and can be written to.
     */
    public static boolean isDirAvailable(File dir) {
        if (dir == null) {
            return false;
        }
        // A missing folder is created here, so this check can make folders on disk.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        return dir.canWrite();
    }

    /**
     * A file name without path separators or the characters file systems refuse.
     */
    public static boolean isValidFileName(String name) {
        if (TextUtils.isEmpty(name) || name.trim().length() == 0) {
            return false;
        }
        if (name.equals(".") || name.equals("..")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Characters below 0x20 are control characters, such as tab and newline.
            if (c < 0x20 || "/\\:*?\"<>|".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A path a file can be written at: not a folder, and its parent folder exists or is made.
     */
    public static boolean isValidFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            return false;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        // As in isDirAvailable, checking can create the parent folders.
        return parent != null && (parent.isDirectory() || parent.mkdirs());
    }
}
