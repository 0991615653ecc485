/*
 * Implements BaseAdapter over a replaceable list. getView makes a row only when the list view has
 * none to recycle: it builds the holder first, lets createView fill it with the row's views, and
 * stores it in the row's tag. Recycled rows get their holder back from the tag. Every row is then
 * passed to bindView. setItems swaps the list and notifies the view.
 */
package com.z28j.mango.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter over a list of T whose rows keep a holder H in their tag. Subclasses build a row with
 * createView, a holder with createHolder, and fill it in bindView.
 */
public abstract class ItemAdapter<T, H> extends BaseAdapter {
    /**
     * This is never null: setItems turns null into an empty list.
     */
    private List<T> items = new ArrayList<>();

    public abstract View createView(Context context, H holder);

    public abstract H createHolder();

    public abstract void bindView(int position, T item, View view, H holder);

    /**
     * Null reads as empty.
     */
    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setItems(T[] items) {
        // Arrays.asList wraps the array, so the array backs the list.
        setItems(Arrays.asList(items));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Null for a position without an item.
     */
    @Override
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        H holder;
        if (view == null) {
            // The holder comes first, because createView fills in its fields.
            holder = createHolder();
            view = createView(parent.getContext(), holder);
            view.setTag(holder);
        } else {
            // The tag on a recycled row is always the holder from the branch above.
            holder = (H) view.getTag();
        }
        // The item is null for a position outside the list.
        bindView(position, getItem(position), view, holder);
        return view;
    }
}
