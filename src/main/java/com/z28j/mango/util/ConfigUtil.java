/*
 * Reads configuration values from ConfigManager as strings and converts them to a long or to an
 * object parsed from JSON. The silent flag is passed straight to ConfigManager.getValue, and the
 * overloads without it pass false.
 */
package com.z28j.mango.util;

import android.text.TextUtils;

import com.pelmebex.config.ConfigManager;

public class ConfigUtil {
    public static long getLong(String key, long defaultVal) {
        return getLong(key, defaultVal, false);
    }

    public static long getLong(String key, long defaultVal, boolean silent) {
        String value = getString(key, silent);
        // A null or empty value returns defaultVal directly; any other text is handed to
        // parseLongOrDefault with the same default.
        if (!TextUtils.isEmpty(value)) {
            return ParseUtils.parseLongOrDefault(value, defaultVal);
        }

        return defaultVal;
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        return getObject(key, clazz, false);
    }

    public static <T> T getObject(String key, Class<T> clazz, boolean silent) {
        String value = getString(key, silent);
        if (!TextUtils.isEmpty(value)) {
            return JsonUtil.fromJson(value, clazz);
        }

        return null;
    }

    public static String getString(String key) {
        return ConfigManager.getInstance().getValue(key, false);
    }

    public static String getString(String key, boolean silent) {
        return ConfigManager.getInstance().getValue(key, silent);
    }
}
