/*
 * A ListView styled from the current theme, with a one-pixel faint divider and no vertical scroll
 * bar.
 */
package com.z28j.mango.view.category;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.pelmebex.theme.ThemeManager;

/**
 * Single-choice list of CategoryItem rows, fed by a CategoryAdapter.
 */
public class CategoryListView extends ListView {

    public CategoryListView(Context context) {
        super(context);
        // Keeps the theme divider's RGB and ANDs its alpha byte with 0x20, so an opaque colour
        // (alpha 0xFF) becomes alpha 0x20.
        setDivider(new ColorDrawable(ThemeManager.getColors().dividerColor & 0x20FFFFFF));
        setDividerHeight(1);
        setVerticalScrollBarEnabled(false);
    }
}
