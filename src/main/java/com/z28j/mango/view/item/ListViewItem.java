/*
 * A fixed-height list row backed by CellView. The items and the click listener are stored in
 * fields and pushed to the view once it exists. createView builds the CellView and replays both
 * values, so they can be set before or after the view is made.
 */
package com.z28j.mango.view.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.z28j.mango.list.ListItemData;
import com.z28j.mango.adapterview.cell.CellView;
import com.z28j.mango.util.DensityUtils;

import java.util.List;

public class ListViewItem extends ContentItem {
    private CellView listView;
    private List<ListItemData> items;
    private AdapterView.OnItemClickListener itemClickListener;

    public ListViewItem(List<ListItemData> items) {
        // listView is still null at construction, so setItems only stores the list.
        this.setItems(items);
    }

    @Override
    public View createView(Context context) {
        listView = new CellView(context);

        int textSize = DensityUtils.dpToPx(0);
        // Zero padding on every side, so the list fills its whole row.
        listView.setPadding(textSize, textSize, textSize, textSize);
        listView.setOnItemClickListener(itemClickListener);

        // Replays the stored data into the new view's adapter. The listener was already applied
        // above, so the second call only stores it again.
        setItems(items);
        setOnItemClickListener(itemClickListener);

        return listView;
    }

    public CellView getListView() {
        return listView;
    }

    public ListViewItem setItems(List<ListItemData> items) {
        this.items = items;

        if (listView != null) {
            // Updates the live list through CellView's own adapter.
            listView.getAdapter().setData(this.items);
        }
        return this;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (this.listView != null) {
            this.listView.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is fixed at 200dp whatever the item count, with no side margins and 5dp of
        // space below.
        layoutParams.height = DensityUtils.dpToPx(200);
        layoutParams.setMargins(0, 0, 0, DensityUtils.dpToPx(5));
        return layoutParams;
    }
}
