/*
 * Caches the display density from the application context and converts between dp and pixels with
 * it. getDensity fills the cache lazily and reports a stats event on the first successful read.
 * updateDensity overwrites the cache from a given context and logs device details when that
 * context's density differs from the application context's.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.os.Build;

/**
 * This utility class is for the screen density.
 */
public class DensityUtils {

    /**
     * A value of -1 means the density has not been read yet, and any negative value makes
     * getDensity load it again.
     */
    private static float density = -1f;

    public static float getDensity() {
        if (density < 0) {
            Context context = AppState.getContext();
            if (context == null) {
                // Without a context, 1 is returned and nothing is cached, so a later call tries
                // again.
                return 1f;
            }
            density = context.getResources().getDisplayMetrics().density;
            StatsUtils
                .newEvent("density_info")
                .put("device", DeviceUtil.getModel())
                .put("dpi", context.getResources().getDisplayMetrics().densityDpi + "")
                .put("sdk", Build.VERSION.SDK_INT + "")
                .send((int) density);
        }
        return density;
    }

    public static float pxToDp(int px) {
        return (float) ((px - 0.5) / getDensity());
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static void updateDensity(Context context) {
        // The cache is replaced unconditionally, and the comparison below only decides whether to
        // log.
        density = context.getResources().getDisplayMetrics().density;

        Context appContext = AppState.getContext();
        float d = context.getResources().getDisplayMetrics().density;
        // A density mismatch is logged as "DensityError" with build and display details. Nothing
        // is logged when the application context is null.
        if (appContext != null && d != appContext.getResources().getDisplayMetrics().density) {
            String message = "Product: " + Build.PRODUCT;
            message += ", TAGS: " + Build.TAGS;
            message += ", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
            message += ", MODEL: " + Build.MODEL;
            message += ", SDK: " + Build.VERSION.SDK_INT;
            message += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
            message += ", DEVICE: " + Build.DEVICE;
            message += ", DISPLAY: " + Build.DISPLAY;
            message += ", BRAND: " + Build.BRAND;
            message += ", BOARD: " + Build.BOARD;
            message += ", FINGERPRINT: " + Build.FINGERPRINT;
            message += ", ID: " + Build.ID;
            message += ", MANUFACTURER: " + Build.MANUFACTURER;
            message += ", USER: " + Build.USER;
            message += ", ADensity: " + d;
            message += ", BDensity: " + appContext.getResources().getDisplayMetrics().density;
            message += ", DPI: " + context.getResources().getDisplayMetrics().densityDpi;
            message += ", WIDTH: " + context.getResources().getDisplayMetrics().widthPixels;
            message += ", HEIGHT: " + context.getResources().getDisplayMetrics().heightPixels;
            StatsUtils.logMessage("DensityError", message);
        }
    }

    public static int getScreenWidth() {
        Context context = AppState.getContext();
        if (context == null) {
            // Without a context this returns 1 rather than 0, and getScreenHeight does the same.
            return 1;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        Context context = AppState.getContext();
        if (context == null) {
            return 1;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
