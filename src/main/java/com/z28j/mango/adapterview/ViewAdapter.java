/*
 * CustomAdapterView calls createView once per new row and bindView on every bind of that row with
 * the row's cellData, which may be null.
 */
package com.z28j.mango.adapterview;

import android.content.Context;
import android.view.View;

/**
 * Builds and binds the custom cell that a CustomAdapterView shows at the right of each row.
 */
public abstract class ViewAdapter {
    public abstract View createView(Context context);

    public abstract void bindView(View view, Object model);
}
