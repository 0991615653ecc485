/*
 * Row holder with the one TextView that a category row shows its title in.
 */
package com.z28j.mango.view.category;

import android.widget.TextView;

public class CategoryViewHolder {
    public TextView titleView;
}
