package com.z28j.mango.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared Preferences Wrapper
 */
public class Prefs {
    /**
     * One static suffix is shared by every scoped call, and it is not persisted. It has to be set
     * again after a restart.
     */
    private static String keySuffix;

    /**
     * Get shared preferences
     *
     * @return shared preferences
     */
    public static SharedPreferences getPreferences() {
        Context context = AppState.getContext();
        if (context == null) {
            return null;
        }
        // Both overloads open the same private file, so values are shared between them.
        return context.getSharedPreferences("GLOABLE_SP",
                Context.MODE_PRIVATE);
    }

    /**
     * Get shared preferences
     *
     * @param context context
     * @return shared preferences
     */
    public static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("GLOABLE_SP",
                Context.MODE_PRIVATE);
    }

    /**
     * Set key suffix
     *
     * @param suffix suffix
     */
    public static void setKeySuffix(String suffix) {
        keySuffix = suffix;
    }

    /**
     * Put boolean
     *
     * @param key   key
     * @param value value
     */
    public static void putBoolean(final String key, Boolean value) {
        // Null keys or values are ignored. The boxed parameter makes a null value a no-op rather
        // than a NullPointerException.
        if (key == null || value == null) {
            return;
        }
        SharedPreferences settings = getPreferences();
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously and blocks the caller until the disk write ends. Its
        // result is not checked.
        editor.commit();
    }

    /**
     * put int
     *
     * @param key   key
     * @param value value
     */
    public static void putInt(final String key, Integer value) {
        if (key == null || value == null) {
            return;
        }
        SharedPreferences settings = getPreferences();
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * put long
     *
     * @param key   key
     * @param value value
     */
    public static void putLong(final String key, Long value) {
        if (key == null || value == null) {
            return;
        }
        SharedPreferences settings = getPreferences();
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * put string
     *
     * @param key   key
     * @param value value
     */
    public static void putString(final String key, String value) {
        if (key == null || value == null) {
            return;
        }
        SharedPreferences settings = getPreferences();
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Get boolean value
     *
     * @param key          key
     * @param defaultValue default value
     * @return boolean value
     */
    public static boolean getBoolean(final String key, boolean defaultValue) {
        // The default is returned when the key is null or there is no context.
        if (key == null) {
            return defaultValue;
        }
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defaultValue;
        }
        return pref.getBoolean(key, defaultValue);
    }

    /**
     * Get int
     *
     * @param key          key
     * @param defaultValue default value
     * @return int
     */
    public static int getInt(final String key, int defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defaultValue;
        }
        // SharedPreferences throws ClassCastException if the key was stored with a different type.
        return pref.getInt(key, defaultValue);
    }

    /**
     * Get long
     *
     * @param key          key
     * @param defaultValue default value
     * @return long
     */
    public static long getLong(final String key, long defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defaultValue;
        }
        return pref.getLong(key, defaultValue);
    }

    /**
     * Get string
     *
     * @param key          key
     * @param defaultValue default value
     * @return string
     */
    public static String getString(final String key, String defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defaultValue;
        }
        return pref.getString(key, defaultValue);
    }

    /**
     * Remove key
     */
    public static void remove(final String key) {
        if (key == null) {
            return;
        }
        SharedPreferences settings = getPreferences();
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Get scoped key
     */
    private static String scopedKey(String key) {
        if (key == null) {
            return null;
        }
        // For example, key "tip" with suffix "u1" gives "tip__u1", and with no suffix it stays
        // "tip". Changing the suffix hides values stored under the old one.
        return key + (keySuffix == null ? "" : "__" + keySuffix);
    }

    /**
     * Put scoped boolean
     */
    public static void putScopedBoolean(String key, Boolean value) {
        // A null key stays null, so the write is skipped.
        String scopedKey = scopedKey(key);
        putBoolean(scopedKey, value);
    }

    /**
     * Get scoped boolean
     */
    public static boolean getScopedBoolean(String key, boolean defaultValue) {
        String scopedKey = scopedKey(key);
        return getBoolean(scopedKey, defaultValue);
    }

    /**
     * Put scoped string
     */
    public static void putScopedString(String key, String value) {
        String scopedKey = scopedKey(key);
        Prefs.putString(scopedKey, value);
    }

    /**
     * Get scoped string
     */
    public static String getScopedString(String key, String defaultValue) {
        String scopedKey = scopedKey(key);
        return Prefs.getString(scopedKey, defaultValue);
    }
}
