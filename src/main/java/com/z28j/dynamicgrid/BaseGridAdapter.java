/*
 * Holds the items of a drag-sortable grid in one list and answers the adapter queries (count,
 * item, column count) from it. Every change to the list goes through appendItems, removeItem or
 * createPanelView. Each of these pairs the list edit with the inherited registerItems,
 * unregisterItem or clearRegisteredItems call. Each public mutator then calls
 * notifyDataSetChanged, and every position may be dragged.
 */
package com.z28j.dynamicgrid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGridAdapter extends AbstractGridAdapter
{

    private Context context;

    private ArrayList<Object> itemList;

    private int columnCount;

    public BaseGridAdapter(Context context, List<?> items, int columnCount)
    {
        // The list must exist before appendItems runs, since that method adds to it.
        itemList = new ArrayList<Object>();
        this.context = context;
        this.columnCount = columnCount;
        appendItems(items);
    }

    private void appendItems(List<?> newItems)
    {
        registerItems(newItems);
        itemList.addAll(newItems);
    }

    private void removeItem(Object obj)
    {
        itemList.remove(obj);
        unregisterItem(obj);
    }

    private void replaceItems(List<?> newItems)
    {
        createPanelView();
        appendItems(newItems);
    }

    private void createPanelView()
    {
        clearRegisteredItems();
        itemList.clear();
    }

    public void setColumnCount(int count) {
        this.columnCount = count;
        notifyDataSetChanged();
    }

    @Override
    public void moveItem(int startPosition, int endPosition)
    {
        // A drop with endPosition at or past the end is ignored; for [A,B,C], moving 0 to 2
        // removes A and reinserts it at index 2, giving [B,C,A].
        if(endPosition < getCount())
        {
            DynamicGridUtils.moveListItem(itemList, startPosition, endPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getColumnCount()
    {
        return columnCount;
    }

    public void setItems(List<?> items)
    {
        replaceItems(items);
        notifyDataSetChanged();
    }

    @Override
    public boolean canDrag(int position) {
        return true;
    }

    public List<Object> getItems()
    {
        // Returns the internal list itself, not a copy.
        return itemList;
    }

    public void deleteItem(Object item)
    {
        removeItem(item);
        notifyDataSetChanged();
    }

    protected Context getContext()
    {
        return context;
    }

    @Override
    public int getCount()
    {
        return itemList.size();
    }

    @Override
    public Object getItem(int index)
    {
        return itemList.get(index);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
