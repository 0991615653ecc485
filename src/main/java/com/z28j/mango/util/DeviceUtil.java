/*
 * Returns the device model name reported by Build.MODEL.
 */
package com.z28j.mango.util;

import android.os.Build;

public class DeviceUtil {

    private static String cachedModel;

    public static String getModel() {
        return Build.MODEL;
    }

}
