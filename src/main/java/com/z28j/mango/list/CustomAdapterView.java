/*
 * A list view that owns its adapter of ListItemData and builds every row in code as a RowView. It
 * wraps the platform item click: in edit mode a tap toggles the row's checked flag and reports the
 * selection to the Listener. Otherwise the tap goes to the listener stored by
 * setOnItemClickListener. Selection lives only in the items' checked flags, so getSelectedItems
 * scans the adapter list, and each change ends in notifyDataSetChanged so rows redraw their check
 * boxes.
 */
package com.z28j.mango.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.base.BaseListView;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.adapterview.ViewAdapter;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.StyledText;
import com.z28j.mango.view.iconfont.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of ListItemData rows: icon, title, subtitle and, with a ViewAdapter, a custom cell V bound
 * from the row's cellData (of type T). In edit mode a tap checks or unchecks a selectable row
 * instead of reaching the item click listener.
 */
public class CustomAdapterView<T, V extends View> extends BaseListView {
    /**
     * One adapter serves for the view's whole life. initList installs it, and getAdapter returns
     * it with its own type.
     */
    private final ItemListAdapter adapter = new ItemListAdapter();
    private ViewAdapter customViewAdapter;
    private boolean editMode = false;
    private Listener listener;
    private OnItemClickListener itemClickListener;

    public CustomAdapterView(Context context) {
        super(context);
        initList();
    }

    public CustomAdapterView(Context context, View headerView, Object data, boolean isSelectable) {
        super(context, headerView, data, isSelectable);
        initList();
    }

    private void initList() {
        setAdapter(adapter);
        // Uses super so this router is the listener AdapterView holds. The overridden
        // setOnItemClickListener only stores the caller's listener, which this router calls.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    // position counts header views. With one header, a tap at position 3 is item
                    // 2, and a tap on the header gives -1, which is ignored.
                    int index = position - getHeaderViewsCount();
                    if (index >= 0 && index < adapter.getCount()) {
                        // setItemSelected ignores rows that are not selectable, so in edit mode
                        // taps on them do nothing at all.
                        setItemSelected(index, !adapter.getItemData(index).checked);
                    }
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Stored rather than passed to AdapterView, so that edit mode can intercept taps first.
        this.itemClickListener = listener;
    }

    @Override
    public ItemListAdapter getAdapter() {
        return adapter;
    }

    public void setCustomViewAdapter(ViewAdapter customViewAdapter) {
        this.customViewAdapter = customViewAdapter;
        // The redraw gives old rows a custom cell, because getView rebuilds rows that lack one.
        adapter.notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Leaving edit mode clears the selection.
     */
    public void setEditMode(boolean editMode) {
        // Entering edit mode keeps the current checks; only the redraw makes check boxes appear.
        this.editMode = editMode;
        if (!editMode) {
            for (ListItemData item : adapter.items) {
                item.checked = false;
            }
            // On leaving edit mode, the listener hears an empty selection.
            notifySelectionChanged();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * index counts rows of the adapter, without header views. Rows that are not selectable stay
     * unchecked.
     */
    public void setItemSelected(int index, boolean selected) {
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        ListItemData item = adapter.getItemData(index);
        if (!item.selectable) {
            return;
        }
        item.checked = selected;
        // The listener is notified even when the flag already had that value.
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
    }

    public List<ListItemData> getSelectedItems() {
        List<ListItemData> selected = new ArrayList<>();
        // The result keeps the adapter list's order.
        for (ListItemData item : adapter.items) {
            if (item.checked) {
                selected.add(item);
            }
        }
        return selected;
    }

    private void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged(getSelectedItems());
        }
    }

    public interface Listener {
        void onSelectionChanged(List<ListItemData> selectedItems);
    }

    public class ItemListAdapter extends BaseAdapter {
        /**
         * setData stores the list it is given, not a copy, so changes the caller makes to that
         * list show after the next notifyDataSetChanged.
         */
        private List<ListItemData> items = new ArrayList<>();

        /**
         * Null reads as empty.
         */
        public void setData(List<ListItemData> items) {
            this.items = items != null ? items : new ArrayList<ListItemData>();
            notifyDataSetChanged();
            // New items may already be checked, so in edit mode the listener hears the new
            // selection.
            if (editMode) {
                notifySelectionChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        public ListItemData getItemData(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this adapter only ever returns RowViews.
            RowView row = (RowView) convertView;
            // Rows made before a custom cell adapter was set have no cell: make a new one.
            if (row == null || (customViewAdapter != null && row.customView == null)) {
                row = new RowView(parent.getContext());
            }
            row.bind(items.get(position));
            return row;
        }
    }

    /**
     * An inner class, so each row reads the list's editMode and customViewAdapter as they are at
     * build and bind time.
     */
    private class RowView extends LinearLayout {
        final CheckBox checkBox;
        final IconFontTextView iconView;
        final TextView titleView;
        final TextView subtitleView;
        /**
         * Null when the list had no custom adapter at the time the row was built.
         */
        View customView;

        RowView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int padding = DensityUtils.dpToPx(10);
            setPadding(padding, padding, padding, padding);
            setMinimumHeight(DensityUtils.dpToPx(50));

            checkBox = new CheckBox(context);
            // The row takes the tap; the box only shows the state.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            addView(checkBox, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            iconView = new IconFontTextView(context);
            LayoutParams iconLp = new LayoutParams(DensityUtils.dpToPx(24), DensityUtils.dpToPx(24));
            iconLp.setMargins(0, 0, padding, 0);
            addView(iconView, iconLp);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            titleView = new TextView(context);
            titleView.setSingleLine();
            texts.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            subtitleView = new TextView(context);
            subtitleView.setSingleLine();
            texts.addView(subtitleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            // The custom cell comes last, at the right end of the row, after the text column has
            // taken the remaining width.
            if (customViewAdapter != null) {
                customView = customViewAdapter.createView(context);
                addView(customView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
        }

        void bind(ListItemData item) {
            // A check box shows only in edit mode, and only on selectable rows.
            if (editMode && item.selectable) {
                ViewUtils.show(checkBox);
                checkBox.setChecked(item.checked);
            } else {
                ViewUtils.hide(checkBox);
            }

            if (item.icon != null) {
                ViewUtils.show(iconView);
                // Clears any tint a previous item left before the new icon is applied.
                iconView.clearColorFilter();
                item.icon.applyTo(iconView);
            } else {
                ViewUtils.hide(iconView);
            }

            // Defaults first, so a recycled row does not keep another item's style.
            int textColor = ThemeManager.getColors().dividerColor;
            titleView.setTextColor(textColor);
            titleView.setTextSize(15);
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            subtitleView.setTextColor(Color.GRAY);
            subtitleView.setTextSize(12);
            subtitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // When text is set, it takes the title slot and the subtitle hides. When text is null,
            // title and subtitle each show only if they are non-null.
            bindText(item.text != null ? item.text : item.title, titleView);
            bindText(item.text != null ? null : item.subtitle, subtitleView);

            // Because 0 selects the theme selector, a fully transparent color cannot be set
            // through this field.
            if (item.backgroundColor != 0) {
                setBackgroundColor(item.backgroundColor);
            } else {
                setBackgroundResource(ThemeManager.getColors().commonSelector);
            }

            if (customView != null) {
                customView.setVisibility(VISIBLE);
                customViewAdapter.bindView(customView, item.cellData);
            }
        }

        private void bindText(StyledText text, TextView view) {
            if (text == null) {
                ViewUtils.hide(view);
            } else {
                ViewUtils.show(view);
                text.applyTo(view);
            }
        }
    }
}
