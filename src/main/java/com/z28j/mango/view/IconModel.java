/*
 * Holds one icon, either a font glyph resource or an image URL, and draws it onto an
 * IconFontTextView with padding and an optional tint. A URL takes priority over a resource.
 */
package com.z28j.mango.view;

import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.view.iconfont.IconFontTextView;

/**
 * An icon: a glyph of the icon font (a string resource) or an image URL, with padding and tint.
 */
public class IconModel {
    public static final int TYPE_HEADER = 1;

    public int iconRes;
    public String url;
    public int padding;
    /**
     * 0 means untinted; glyphs then keep the view's colour.
     */
    public int tint = 0;

    public IconModel(int iconRes) {
        this(iconRes, 0);
    }

    public IconModel(int iconRes, int padding) {
        this.iconRes = iconRes;
        this.padding = padding;
    }

    /**
     * The URL form leaves iconRes, padding and tint at 0.
     */
    public IconModel(String url) {
        this.url = url;
    }

    public void applyTo(IconFontTextView view) {
        view.setPadding(padding, padding, padding, padding);
        if (url != null) {
            // The filter is cleared so that a tint left from an earlier glyph on a reused view
            // does not colour the image; the tint is not applied to URL images.
            view.clearColorFilter();
            ImageUtil.displayImage(url, view);
            return;
        }
        view.setImageResource(iconRes);
        // With tint 0, any colour filter already on the view stays in place.
        if (tint != 0) {
            view.setColorFilter(tint);
        }
    }
}
