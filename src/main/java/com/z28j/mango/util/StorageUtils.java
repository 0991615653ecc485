/*
 * Resolves the app's storage directory path. On success it is the parent of the external cache
 * directory, cached after the first success. With no context or no cache directory, it falls back
 * to a folder named appDirName under the external storage root.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    private static String appDirName = "AppFiles";
    private static String cacheDir;
    /**
     * Computed at class load from the initial name; setAppDirName recomputes it.
     */
    private static String defaultDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + appDirName;

    public static String getCachePath() {
        if (cacheDir != null) {
            return cacheDir;
        }
        // Fallback results are not cached, so later calls try again once a context is available.
        Context mCtx = AppState.getContext();
        File cacheDirFile = mCtx == null ? null : mCtx.getExternalCacheDir();
        if (cacheDirFile == null) {
            return defaultDir;
        }
        cacheDir = cacheDirFile.getAbsolutePath();
        // The parent of the cache directory, for example the package folder holding "cache".
        cacheDir = new File(cacheDir).getParentFile().getAbsolutePath();
        if (cacheDir == null) {
            return defaultDir;
        }
        return cacheDir;
    }

    /**
     * cacheDir is unaffected, so once it is cached a new name matters only for the fallback.
     */
    public static void setAppDirName(String newAppDirName) {
        appDirName = newAppDirName;
        defaultDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + appDirName;
    }
}
