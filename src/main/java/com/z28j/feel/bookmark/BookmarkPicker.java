/*
 * Shows bookmark paths as a single-choice category list and reports the user's pick. createView
 * builds one item per path and preselects the one equal to the initial path. Its click handler
 * moves the selected flag from the previous item to the clicked one, refreshes the adapter and
 * passes the path to the listener.
 */
package com.z28j.feel.bookmark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelmebex.config.util.StringUtil;
import com.z28j.mango.view.category.CategoryAdapter;
import com.z28j.mango.view.category.CategoryItem;
import com.z28j.mango.view.category.CategoryListView;
import com.z28j.mango.view.item.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class BookmarkPicker extends ContentItem {

    private OnPathSelectedListener listener;
    /**
     * Tracks the currently flagged item so a click can clear it without scanning the list.
     */
    private CategoryItem selectedItem;
    private List<String> paths;
    private String selectedPath;
    
    public BookmarkPicker(List<String> paths, String selectedPath, OnPathSelectedListener listener) {
        this.paths = paths;
        this.selectedPath = selectedPath;
        this.listener = listener;
    }
    
    @Override
    public View createView(Context context) {
        CategoryListView lv = new CategoryListView(context);
        lv.setPadding(0, 0, 0, 0);
        final CategoryAdapter adapter = new CategoryAdapter();
        lv.setAdapter(adapter);
        List<CategoryItem> items = new ArrayList<CategoryItem>();
        if (paths != null) {
            for (String path : paths) {
                // If several paths match selectedPath, the last one becomes selectedItem; an
                // unmatched path leaves nothing preselected.
                CategoryItem item = new CategoryItem(path, StringUtil.isEqual(selectedPath, path));
                if (item.selected) {
                    selectedItem = item;
                }
                items.add(item);
            }
        }
        adapter.setItems(items);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryItem item = (CategoryItem) adapter.getItem(position);
                if (selectedItem != null) {
                    selectedItem.selected = false;
                }
                item.selected = true;
                selectedItem = item;
                adapter.selectionChanged = true;
                adapter.notifyDataSetChanged();
                if (listener != null) {
                	// The stored path is updated only when a listener is set, and is then handed
                	// to it.
                	selectedPath = item.path;
                    listener.onPathSelected(selectedPath);
                }
            }
        });
        lv.setFocusable(false);
        return lv;
    }
    
    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full-width row whose height fits the list, using the horizontal padding and vertical
        // margins inherited from ContentItem.
        params.setMargins(paddingHorizontal, marginTop, paddingHorizontal, marginBottom);
        return params;
    }
    
    /**
     * Receives the path string of the clicked item.
     */
    public interface OnPathSelectedListener {
        void onPathSelected(String selectedPath);
    }
}
