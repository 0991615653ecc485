/*
 * Base for one row of an item dialog. Each subclass builds its own view and the LinearLayout
 * params that the host uses to add it, and all subclasses share the dp spacing defaults below.
 */
package com.z28j.mango.view.item;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.z28j.mango.util.DensityUtils;

abstract public class ContentItem {
    /**
     * Computed once per instance at construction; subclasses may overwrite them.
     */
    protected int paddingHorizontal = DensityUtils.dpToPx(10);
    protected int paddingVertical = DensityUtils.dpToPx(10);
    protected int marginTop = DensityUtils.dpToPx(8);
    protected int marginBottom = DensityUtils.dpToPx(8);

    public abstract View createView(Context context);

    public abstract LinearLayout.LayoutParams createLayoutParams(Context context);
}
