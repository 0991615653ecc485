/*
 * Caches a theme tile's three views so ThemeAdapter.bindView can update them without repeated
 * lookups.
 */
package com.z28j.theme;

import android.widget.ImageView;
import android.widget.TextView;

import com.z28j.mango.view.iconfont.IconFontTextView;

class ThemeViewHolder {

    public ImageView imageView;
    public TextView titleView;
    public IconFontTextView checkIcon;

}
