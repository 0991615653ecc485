/*
 * Captures a view's drawing cache as a bitmap and writes bitmaps to a path as JPEG or PNG. Both
 * format helpers delegate to saveBitmap, which reports the outcome as a boolean instead of
 * throwing.
 */
package com.z28j.mango.util;

import android.graphics.Bitmap;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * This utility class is for bitmap.
 */
public class BitmapUtils {

    public static Bitmap captureView(View view) {
        if (view != null) {
            // Focus and pressed state are cleared first so that the capture shows the view without
            // focus or press highlighting.
            view.clearFocus();
            view.setPressed(false);
            view.setWillNotCacheDrawing(false);

            view.setDrawingCacheEnabled(true);
            // The old cache is destroyed before rebuilding so the bitmap reflects the view's
            // current content rather than an earlier cached frame.
            view.destroyDrawingCache();
            view.buildDrawingCache(true);

            Bitmap bitmap = view.getDrawingCache();
            if (bitmap == null) {
                return null;
            }
            return bitmap;
        }
        return null;
    }


    public static boolean saveAsJpeg(Bitmap bitmap, String filepath) {
        return saveBitmap(bitmap, filepath, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveAsPng(Bitmap bitmap, String filepath) {
        return saveBitmap(bitmap, filepath, Bitmap.CompressFormat.PNG);
    }

    public static boolean saveBitmap(Bitmap bitmap, String filepath,
                                     Bitmap.CompressFormat fmt) {
        FileOutputStream fos;
        try {
            // An invalid path returns false without opening a file, and any throwable from open,
            // compress, flush or close also ends in false.
            if (FileUtils.isValidFilePath(filepath)) {
                fos = new FileOutputStream(filepath);
                // Write bitmap to file using JPEG or PNG and 100% quality hint for JPEG.
                bitmap.compress(fmt, 100, fos);
                fos.flush();
                fos.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            //ignore
        }
        return false;
    }
}
