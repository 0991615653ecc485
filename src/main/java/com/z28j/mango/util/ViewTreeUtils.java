package com.z28j.mango.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * This utility class is for view tree.
 */
public class ViewTreeUtils {

    /**
     * Recursively set the text color for all the text views, buttons, etc.
     *
     * @param view  the root view
     * @param color the target color
     */
    public static void setTextColorRecursive(View view, int color) {
        // Only leaf text views get the color; a ViewGroup never gets it, even one that draws text.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View c = vg.getChildAt(i);
                setTextColorRecursive(c, color);
            }
        } else if (view instanceof TextView
                || view instanceof Button
                || view instanceof EditText) {
            ((TextView) view).setTextColor(color);
        }
    }


    /**
     * Recursively set the enabled status for all the subviews.
     *
     * @param view  the root view
     * @param enabled the enabled status
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        // Clickable follows enabled, so enabling also makes every touched view clickable.
        view.setEnabled(enabled);
        view.setClickable(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View c = vg.getChildAt(i);
                if (c instanceof ViewGroup) {
                    // The children of Spinner and ListView are not visited; only the widget itself
                    // is toggled.
                    if ((c instanceof Spinner) || (c instanceof ListView)) {
                        c.setClickable(enabled);
                        c.setEnabled(enabled);
                    } else {
                        setEnabledRecursive(c, enabled);
                    }
                } else {
                    c.setEnabled(enabled);
                    c.setClickable(enabled);
                }
            }
        }
    }

    /**
     * Find the view with the given id from the view tree and set the visibility
     *
     * @param vgAll      the root view group
     * @param viewId     the target view id
     * @param visibility the target visibility
     */
    public static void setVisibilityById(ViewGroup vgAll, int viewId, int visibility) {
        if (vgAll == null) {
            return;
        }
        // Each nested group repeats the lookup. This reaches a matching view in every subtree, not
        // only the first one found, so duplicate ids are all updated.
        View v = vgAll.findViewById(viewId);
        if (v != null) {
            v.setVisibility(visibility);
        }
        int len = vgAll.getChildCount();
        for (int i = 0; i < len; i++) {
            View c = vgAll.getChildAt(i);
            if (c instanceof ViewGroup) {
                setVisibilityById((ViewGroup) c, viewId, visibility);
            }
        }
    }
}
