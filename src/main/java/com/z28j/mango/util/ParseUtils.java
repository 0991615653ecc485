/*
 * Parses a decimal long and returns d for null, empty or unparsable input, including out-of-range
 * values; for example "12a" gives d.
 */
package com.z28j.mango.util;

import android.text.TextUtils;

public class ParseUtils {

    public static long parseLongOrDefault(String v, long d) {
        if (TextUtils.isEmpty(v)) {
            return d;
        }
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return d;
        }
    }
}
