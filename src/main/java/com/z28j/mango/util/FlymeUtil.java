/*
 * Detects a vendor build by reading the ro.build.display.id system property through reflection and
 * checking it for a fixed lowercase marker. The answer is cached in a static flag.
 */
package com.z28j.mango.util;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FlymeUtil {

    /**
     * 0 means not yet checked, 1 means the marker was absent, and 2 means it was found; the
     * property is only read while the flag is 0.
     */
    private static int flymeFlag;

    /**
     * SystemProperties is a hidden platform class, so it is reached by reflection. Any reflective
     * failure gives null, which isFlyme treats like an empty value, so the result is false.
     */
    private static String getSystemProperty(String propName, String defaultVal) {
        String value = null;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            value = (String) method.invoke(spClz, propName, defaultVal);
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | IllegalArgumentException
                | InvocationTargetException
                e) {
            value = null;
        }
        return value;
    }

    public static boolean isFlyme() {
        if (!(flymeFlag == 1 || flymeFlag == 2)) {
            String display_id = getSystemProperty("ro.build.display.id", "");
            // display id 含 flyme 即视为 Flyme 系统
            if (!TextUtils.isEmpty(display_id)
                    && (display_id.contains("flyme") || display_id.toLowerCase().contains("flyme"))) {
                flymeFlag = 2;
            } else {
                flymeFlag = 1;
            }
        }

        return flymeFlag == 2;
    }
}
