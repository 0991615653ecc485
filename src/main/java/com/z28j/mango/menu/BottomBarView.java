/*
 * A horizontal bar that rebuilds its MenuItemView children from a list of models and passes a
 * selection count to each of them. Every child must be a MenuItemView, because setSelectedCount
 * casts each one.
 */
package com.z28j.mango.menu;

import android.content.Context;
import android.widget.LinearLayout;

import com.pelmebex.theme.ThemeManager;

import java.util.List;

/**
 * Row of MenuItemViews of equal width, one per MenuItemModel.
 */
public class BottomBarView extends LinearLayout {

    public BottomBarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(ThemeManager.getColors().backgroundColor);
    }

    /**
     * Replaces the items shown. Each item is built anew, enabled, with a selection count of 0.
     */
    public void setItems(List<MenuItemModel> items) {
        // Old items are removed before the null check, so passing null empties the bar.
        removeAllViews();
        if (items == null) {
            return;
        }
        for (MenuItemModel model : items) {
            MenuItemView itemView = new MenuItemView(getContext());
            itemView.setModel(model);
            // Width 0 with weight 1 splits the width evenly: four items on a 400 px bar get 100 px
            // each.
            addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Passes the number of selected entries to every item, which disables the ones whose limit it
     * exceeds.
     */
    public void setSelectedCount(int count) {
        // Every child gets the same count, in order.
        for (int i = 0; i < getChildCount(); i++) {
            ((MenuItemView) getChildAt(i)).setCurrentCount(count);
        }
    }
}
