/*
 * Looks up a string resource through the AppState context and returns null when no context is
 * held.
 */
package com.z28j.mango.util;

import android.content.Context;

public class ResourceUtil {

    public static final String getString2(int resId) {
        Context ctx = AppState.getContext();
        if (ctx == null) {
            return null;
        }

        return ctx.getResources().getString(resId);
    }
}
