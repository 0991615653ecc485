/*
 * Writes to the Android log at info, debug or error level, but only when AppState debug mode is
 * on. When arguments are given, the message is formatted with String.format. Each method returns
 * the result of its Log call, or 0 when nothing is written because debug is off or the tag is
 * empty.
 */
package com.z28j.mango.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    public static int logInfo(String tag, String msg, Object... args) {
        if (!isDebug()) {
            return 0;
        }

        if (TextUtils.isEmpty(tag)) {
            return 0;
        }

        if (msg == null) {
            msg = "null";
        }

        // A format error leaves msg as written instead of failing; for example, "100%" with no
        // arguments throws inside String.format and is logged unchanged.
        if (args != null) {
            try {
                msg = String.format(msg, args);
            } catch (Throwable e) {
            }
        }

        return Log.i(tag, msg);
    }

    public static boolean isDebug() {
        return AppState.isDebugMode();
    }

    public static int logDebug(String tag, String msg, Object... args) {
        if (!isDebug()) {
            return 0;
        }

        if (TextUtils.isEmpty(tag)) {
            return 0;
        }

        if (msg == null) {
            msg = "null";
        }

        if (args != null) {
            try {
                msg = String.format(msg, args);
            } catch (Throwable e) {
            }
        }

        return Log.d(tag, msg);
    }

    public static int logError(String tag, String msg, Object... args) {
        if (!isDebug()) {
            return 0;
        }

        if (TextUtils.isEmpty(tag)) {
            return 0;
        }

        if (msg == null) {
            msg = "null";
        }

        if (args != null) {
            try {
                msg = String.format(msg, args);
            } catch (Throwable e) {
            }
        }

        return Log.e(tag, msg);
    }
}
