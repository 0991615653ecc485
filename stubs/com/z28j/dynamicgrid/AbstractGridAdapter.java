// Stand-in for the outside grid library's adapter base: stable ids per item, so a moved item keeps its id.
package com.z28j.dynamicgrid;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractGridAdapter extends BaseAdapter implements DragSortListener {

    private final HashMap<Object, Integer> ids = new HashMap<Object, Integer>();
    private int nextId = 0;

    protected void registerItems(List<?> items) {
        for (Object item : items) {
            ids.put(item, nextId++);
        }
    }

    protected void unregisterItem(Object item) {
        ids.remove(item);
    }

    protected void clearRegisteredItems() {
        ids.clear();
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final long getItemId(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        Integer id = ids.get(getItem(position));
        return id == null ? -1 : id;
    }
}
