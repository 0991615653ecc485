/*
 * A package-private holder of one ImageView and one TextView, with no logic; the code that uses it
 * sets both fields.
 */
package com.z28j.mango.share;

import android.widget.ImageView;
import android.widget.TextView;

class ShareViewHolder {
    public ImageView imageView;
    public TextView textView;
}
