/*
 * Applies one custom typeface, loaded from a file path, to every TextView under a view tree.
 * setFontPath must be called before applyFont. loadTypeface builds the typeface once and caches it
 * in a static field, and setTypeface2 can replace that cache directly. A missing file turns the
 * enabled flag off, so later applyFont calls return at once until setFontEnabled(true).
 */
package com.z28j.mango.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

/**
 * 字体工具类
 */
public class FontUtil {
    private static String fontPath;
    private static Typeface typeface;
    private static boolean enabled = true;

    /**
     * 加载字体
     */
    public static Typeface loadTypeface(Context context) {
        // An empty path returns null without disabling fonts, unlike a missing file.
        if (TextUtils.isEmpty(fontPath)) {
            return null;
        }

        File file = new File(fontPath);
        if (file != null && file.exists()) {
            // Once cached, the typeface is reused even if setFontPath later points to another
            // existing file.
            if (typeface == null) {
                try {
                    // A failed load leaves typeface null, so the next call tries again.
                    typeface = Typeface.createFromFile(file);
                } catch (Throwable ignored) {
                }
            }
        } else {
            enabled = false;
            return null;
        }

        return typeface;
    }

    public static void setTypeface2(Typeface typeface) {
        FontUtil.typeface = typeface;
    }

    public static void applyFont(View root) {
        if (!enabled) {
            return;
        }

        Typeface typeface = loadTypeface(root.getContext().getApplicationContext());
        applyTypeface(root, typeface);
    }

    public static void applyTypeface(View root, Typeface typeface) {
        if (typeface == null) {
            return;
        }

        try {
            // Only ViewGroups and TextViews are changed, and other views are left as they are;
            // TextView subclasses such as Button also match.
            if (root instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) root;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    // Recursion goes through applyTypeface, so each child receives the given
                    // typeface parameter.
                    applyTypeface(child, typeface);
                }
            } else if (root instanceof TextView) {
                ((TextView) root).setTypeface(typeface);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setFontPath(String fontPath) {
        FontUtil.fontPath = fontPath;
    }

    public static void setFontEnabled(boolean enabled) {
        FontUtil.enabled = enabled;
    }
}
