/*
 * A subclass of BaseDialog2 that holds a list of ContentItem rows and offers a chained setTitle
 * that returns ItemDialog. Callers add items and set the title, then show the dialog; PopupMenu
 * builds on this class.
 */
package com.z28j.mango.view.item;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.z28j.mango.dialog.BaseDialog2;

import java.util.ArrayList;

/**
 * Dialog whose body is made of ContentItems. They become views in init, in insertion
 * order, params before view.
 */
public class ItemDialog extends BaseDialog2 {
    private ArrayList<ContentItem> items = new ArrayList<>();

    public ItemDialog(Context context) {
        super(context);
    }

    public ItemDialog(Context context, boolean dropDown, int left, int top) {
        super(context, dropDown, left, top);
    }

    @Override
    public BaseDialog2 setTitle(String title) {
        // Routes through setTitleChained, which calls BaseDialog2's setTitle directly, so the call
        // does not recurse back into this override.
        return setTitleChained(title);
    }

    /**
     * Only stored until init runs.
     */
    public ItemDialog addItem(ContentItem item) {
        items.add(item);
        return this;
    }

    @Override
    public void init() {
        // Nothing here clears the list, so each run of init adds views for all items again.
        for (ContentItem item : items) {
            LinearLayout.LayoutParams params = item.createLayoutParams(getContext());
            View v = item.createView(getContext());
            addContent(v, params);
        }
    }

    public ItemDialog setTitleChained(String title) {
        super.setTitle(title);
        return this;
    }
}
