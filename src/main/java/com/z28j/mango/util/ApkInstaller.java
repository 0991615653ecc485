/*
 * Opens an existing APK file in the system installer through a view intent, using a file Uri from
 * UrlUtils and IntentUtil's guarded start; false for a missing file.
 */
package com.z28j.mango.util;

import android.content.Intent;

import java.io.File;

/**
 * Hands an APK to the package installer.
 */
public class ApkInstaller {

    public static boolean installApk(File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UrlUtils.getFileUri(apkFile), "application/vnd.android.package-archive");
        // This starts the installer as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return IntentUtil.startActivitySafely(intent);
    }
}
