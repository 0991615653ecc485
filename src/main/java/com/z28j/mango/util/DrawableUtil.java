/*
 * Loads a drawable by resource id through the context held in AppState, using the older Resources
 * call below API 21.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class DrawableUtil {

    /**
     * Requires AppState.init to have run, because the context is dereferenced without a null
     * check.
     */
    public static Drawable getDrawable2(int drawableId) {
        // Context.getDrawable is only available from API 21 on
        Context context = AppState.getContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(drawableId);
        } else {
            return context.getDrawable(drawableId);
        }
    }
}
