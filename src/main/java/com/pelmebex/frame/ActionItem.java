/*
 * Plain public fields, read by whatever draws the action bar. The constructors set the icon,
 * padding and listener, and leave iconUrl and text null for the caller to assign.
 */
package com.pelmebex.frame;

import android.view.View;

/**
 * The action bar's right button: an icon-font glyph (a string id) or an icon URL, its padding and
 * its click listener.
 */
public class ActionItem {
    public int iconRes;
    public String iconUrl;
    public int iconPadding;
    public String text;
    public View.OnClickListener clickListener;

    public ActionItem(int iconRes, int iconPadding, View.OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.iconPadding = iconPadding;
        this.clickListener = clickListener;
    }

    /**
     * Padding defaults to 0.
     */
    public ActionItem(int iconRes, View.OnClickListener clickListener) {
        this(iconRes, 0, clickListener);
    }
}
