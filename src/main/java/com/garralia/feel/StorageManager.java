/*
 * Keeps storage locations as static state: cache-based directories for images, web apps, shots and
 * tabs, a JSON file, and a base directory for user-facing files. refreshPaths recomputes the cache
 * paths and resolves the base directory. getImagesDir and getArchiveDir build folders under
 * getBaseDir.
 */
package com.garralia.feel;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.StorageUtils;
import com.app.setting.AppSettings;

import java.io.File;

public class StorageManager {

    public static int storageMode = 1;
    /**
     * Computed once at class load; refreshPaths recomputes them from the cache path current at
     * that time.
     */
    public static String imagesDir = StorageUtils.getCachePath() + File.separator +
            "IMAGES";
    public static String webappDir = StorageUtils.getCachePath() + File.separator +
            "WEBAPP";
    public static String shotDir = StorageUtils.getCachePath() + File.separator +
            "SHOT";
    public static String webtabDir = StorageUtils.getCachePath() + File.separator +
            "WEBTAB";
    public static String admarksFile = StorageUtils.getCachePath() + File.separator +
            "admarks.json";
    public static final int overlayColor = Color.parseColor("#33888888");

    /**
     * Stays null until resolveBaseDir finds an available directory; until then getBaseDir returns
     * the public Downloads folder.
     */
    private static File customDir;

    public static File getBaseDir() {
        if (customDir == null) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            return customDir;
        }
    }

    public static void refreshPaths(Context context) {
        storageMode = AppSettings.getAddressBarMode();
        imagesDir = StorageUtils.getCachePath() + File.separator +
                "IMAGES";
        webappDir = StorageUtils.getCachePath() + File.separator +
                "WEBAPP";
        shotDir = StorageUtils.getCachePath() + File.separator +
                "SHOT";
        webtabDir = StorageUtils.getCachePath() + File.separator +
                "WEBTAB";
        admarksFile = StorageUtils.getCachePath() + File.separator +
                "admarks.json";
        resolveBaseDir();
    }

    /**
     * Unlike the imagesDir field, this folder sits under the base directory rather than the cache
     * path.
     */
    public static File getImagesDir() {
        File baseDir = getBaseDir();
        return new File(baseDir, "IMAGES");
    }

    public static File getArchiveDir() {
        File baseDir = getBaseDir();
        return new File(baseDir, "SAVED_PAGES");
    }

    // prefers the user's download location, then the public Downloads folder, then the cache fallback
    public static void resolveBaseDir() {
        // If no candidate is available, customDir keeps its previous value. The Downloads lookup
        // is wrapped because it may throw.
        String customPath = AppSettings.getDownloadLocation(null);
        if (customPath != null) {
            File dir = new File(customPath);
            if (FileUtils.isDirAvailable(dir)) {
                customDir = dir;
                return;
            }
        }

        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (FileUtils.isDirAvailable(dir)) {
                customDir = dir;
                return;
            }
        } catch (Throwable ignored) {
        }

        File dir = getFallbackDir();
        if (dir != null && FileUtils.isDirAvailable(dir)) {
            customDir = dir;
            return;
        }
    }

    public static File getFallbackDir() {
        // Only builds the path; resolveBaseDir checks whether it is available.
        File dir = new File(StorageUtils.getCachePath() + File.separator + "Download");
        return dir;
    }
}
