/*
 * Builds a toolkit grid of actions above a thin shaded strip, choosing which actions appear from
 * AppSettings toggles and forwarding taps to a Listener. init creates the GridView and the strip,
 * installs the ItemAdapter, wires click and long-click handlers, fills the items with refreshItems
 * and subscribes to the toolkit-config event so later settings changes rebuild the list. Each
 * NavItem carries a numeric type that the click switch maps to a Listener callback. Type 7 is
 * handled here first, by flipping skynetModel, rebuilding the items and publishing an event before
 * calling back. onUrlChanged passes the URL to updateMarkState and refreshes the cells.
 */
package com.zalratec.feel.nvbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.feel.bookmark.BookmarkManager;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.view.ItemAdapter;
import com.app.setting.AppSettings;
import com.z28j.views.BreathImageView;

import java.util.ArrayList;
import java.util.List;

public class NavBarView extends LinearLayout {

    private GridView gridView;
    // item whose icon reflects whether the current page is bookmarked
    private NavItem markItem;
    /**
     * A field initializer, so it exists before the constructor runs init. bindView reads settings
     * and theme colors on each bind, so notifyDataSetChanged is enough to apply a mini-menu or
     * theme change to the cells.
     */
    private ItemAdapter<NavItem, ItemHolder> adapter = new ItemAdapter<NavItem, ItemHolder>() {
        @Override
        public View createView(Context context, ItemHolder holder) {
            View view = LayoutInflater.from(context).inflate(R.layout.az, null);
            holder.icon = (BreathImageView) view.findViewById(R.id.gs);
            holder.label = (TextView) view.findViewById(R.id.gu);
            holder.divider = view.findViewById(R.id.gt);
            return view;
        }

        @Override
        public ItemHolder createHolder() {
            return new ItemHolder();
        }

        @Override
        public void bindView(int position, NavItem item, View convertView, ItemHolder holder) {
            holder.icon.setImageResource(item.iconRes);
            holder.label.setText(item.label);
            holder.divider.setVisibility(item.divider ? View.VISIBLE : View.GONE);
            // In mini-menu mode the label is hidden and the icon gets more padding instead.
            holder.label.setVisibility((AppSettings.miniMenuModel.getValue() ? View.GONE : View.VISIBLE));
            // Base padding is 12 dp in mini-menu mode or 10 dp otherwise, plus the item's own
            // pixel padding; with labels shown and an item padding of 2 dp, the icon gets 12 dp
            // worth of pixels on each side.
            int padding = DensityUtils.dpToPx(AppSettings.miniMenuModel.getValue() ? 12 : 10) + item.padding;
            holder.icon.setPadding(padding, padding, padding, padding);
            holder.icon.setColorFilter(ThemeManager.getColors().iconColor);
            holder.label.setTextColor(ThemeManager.getColors().iconColor);
            // Among the items refreshItems builds, only the skynet item sets breath, and only
            // while skynetModel is on.
            holder.icon.setBreath(item.breath);
            convertView.setAlpha(item.alpha);
        }
    };

    private Listener listener;

    /**
     * type picks the click action, iconRes and label fill the cell, padding adds pixels to the
     * base icon padding, and divider, breath and alpha adjust the cell's look.
     */
    private static class NavItem {
        public int type;
        public int iconRes;
        public String label;
        public boolean divider = false;
        public int padding = 0;
        public boolean breath = false;
        public float alpha = 1;

        /**
         * divider, breath and alpha keep their defaults unless assigned after construction.
         */
        public NavItem(int type, int iconRes, String label, int padding) {
            this.type = type;
            this.iconRes = iconRes;
            this.label = label;
            this.padding = padding;
        }
    }

    private static class ItemHolder {
        BreathImageView icon;
        TextView label;
        View divider;
    }

    /**
     * Each callback answers one type in the click switch. onToolkitLongClick fires for a long
     * press on any cell, and onSkynetChanged fires after the setting has already been flipped.
     */
    public interface Listener {

        void onQRScan();

        // false for the reader item, true for the picture mode item
        void onDisplayMode(boolean pictureMode);

        void onBookmark();

        void onAddHome();

        void onAdMark();

        void onShare();

        void onViewSource();

        void onResource();

        void onToolkitLongClick();

        void onSkynetChanged();

        void onTranslate();

        void onFindInPage();

        void onSavePage();
    }

    public NavBarView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Builds a new list in a fixed order, adding one item per enabled toolkit toggle, so disabled
     * actions leave no gap. Item padding is 2 dp, except the add-home item, which gets 3 dp.
     */
    private void refreshItems() {
        List<NavItem> items = new ArrayList<NavItem>();
        if (AppSettings.toolkitQRScanModel.getValue()) {
            items.add(new NavItem(1, R.string.kr, ResourceUtil.getString2(R.string.ln), DensityUtils.dpToPx(2)));
        }
        if (AppSettings.toolkitShareModel.getValue()) {
            items.add(new NavItem(4, R.string.l4, ResourceUtil.getString2(R.string.pi), DensityUtils.dpToPx(2)));
        }
        if (AppSettings.toolkitAdMarkModel.getValue()) {
            items.add(new NavItem(2, R.string.jv, ResourceUtil.getString2(R.string.lt), DensityUtils.dpToPx(2)));
        }
        if (AppSettings.toolkitReaderModel.getValue()) {
            items.add(new NavItem(9, R.string.jz, ResourceUtil.getString2(R.string.ep), DensityUtils.dpToPx(2)));
        }
        if (AppSettings.toolkitPictureModeModel.getValue()) {
            items.add(new NavItem(10, R.string.kk, ResourceUtil.getString2(R.string.n4), DensityUtils.dpToPx(2)));
        }
        if (AppSettings.toolkitFindInPageModel.getValue()) {
            items.add(new NavItem(12, R.string.l2, ResourceUtil.getString2(R.string.jg), DensityUtils.dpToPx(2)));
        }
        if (AppSettings.toolkitSavePageModel.getValue()) {
            items.add(new NavItem(13, R.string.km, ResourceUtil.getString2(R.string.p0), DensityUtils.dpToPx(2)));
        }
        if (AppSettings.toolkitTranslateModel.getValue()) {
            items.add(new NavItem(11, R.string.lb, ResourceUtil.getString2(R.string.pu), DensityUtils.dpToPx(2)));
        }
        if (AppSettings.toolkitViewSourceModel.getValue()) {
            items.add(new NavItem(5, R.string.k9, ResourceUtil.getString2(R.string.pz), DensityUtils.dpToPx(2)));
        }
        if (AppSettings.toolkitResourceModel.getValue()) {
            items.add(new NavItem(6, R.string.kn, ResourceUtil.getString2(R.string.f3), DensityUtils.dpToPx(2)));
        }
        if (AppSettings.toolkitAddHomeModel.getValue()) {
            items.add(new NavItem(8, R.string.ki, ResourceUtil.getString2(R.string.hh), DensityUtils.dpToPx(3)));
        }
        if (AppSettings.toolkitSkynetModel.getValue()) {
            NavItem item = new NavItem(7, R.string.l5, ResourceUtil.getString2(R.string.fy), DensityUtils.dpToPx(2));
            // The skynet item breathes only while skynetModel is on, which is why a tap on it
            // rebuilds the list.
            if (AppSettings.skynetModel.getValue()) {
                item.breath = true;
            }
            items.add(item);
        }
        // At most four columns: 3 items give 3 columns, 7 give 4 columns over two rows, and 0
        // items give zero columns.
        gridView.setNumColumns(items.size() <= 4 ? items.size() : 4);
        adapter.setItems(items);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        gridView = new GridView(context);
        addView(gridView);

        // Grid padding is 3 dp left and right, 10 dp top and 15 dp bottom.
        gridView.setPadding(DensityUtils.dpToPx(3), DensityUtils.dpToPx(10), DensityUtils.dpToPx(3), DensityUtils.dpToPx(15));
        gridView.setSelector(R.color.b0);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);

        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setAdapter(adapter);

        // A full-width 6 dp strip under the grid, drawn with its background drawable at 30%
        // opacity.
        View view = new View(context);
        addView(view, LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(6));
        view.setBackgroundResource(R.drawable.bu);
        view.setAlpha(0.3f);

        // Called after the grid exists, because setBgColor skips the background while gridView is
        // null.
        setBgColor(ThemeManager.getColors().accentColor);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A null item is ignored before its type is read.
                NavItem item = adapter.getItem(position);
                if (item == null) {
                    return;
                }
                // A type outside 1 to 13 matches no case, and apart from type 7 a tap does nothing
                // when no listener is set.
                switch (item.type) {
                    case 1:
                        if (listener != null) {
                            listener.onQRScan();
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onAdMark();
                        }
                        break;
                    case 3:
                        if (listener != null) {
                            listener.onBookmark();
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            listener.onShare();
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onViewSource();
                        }
                        break;
                    case 6:
                        if (listener != null) {
                            listener.onResource();
                        }
                        break;
                    case 7:
                        // The setting is flipped first, then the list is rebuilt so the icon's
                        // breathing follows the new value. Only then are the event published and
                        // the listener called, so both see the new value.
                        AppSettings.skynetModel.setValue(!AppSettings.skynetModel.getValue());
                        refreshItems();
                        EventBus.getInstance().publish("EVENT_SKYNET_CHANGED");
                        if (listener != null) {
                            listener.onSkynetChanged();
                        }
                        break;
                    case 8:
                        if (listener != null) {
                            listener.onAddHome();
                        }
                        break;
                    case 9:
                        if (listener != null) {
                            listener.onDisplayMode(false);
                        }
                        break;
                    case 10:
                        if (listener != null) {
                            listener.onDisplayMode(true);
                        }
                        break;
                    case 11:
                        if (listener != null) {
                            listener.onTranslate();
                        }
                        break;
                    case 12:
                        if (listener != null) {
                            listener.onFindInPage();
                        }
                        break;
                    case 13:
                        if (listener != null) {
                            listener.onSavePage();
                        }
                        break;
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (listener != null) {
                    listener.onToolkitLongClick();
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        // Items are built only after the grid and adapter are attached.
        refreshItems();

        // configListener is declared below init, but as a field initializer it is already set when
        // the constructor calls init.
        EventBus.getInstance().register("EVENT_TOOLKIT_CONFIG_CHANGED", configListener);
    }

    /**
     * Ignores action and data; any event delivered here just rebuilds the items from current
     * settings.
     */
    private EventListener configListener = new EventListener() {
        @Override
        public void onEvent(String action, Object data) {
            refreshItems();
        }
    };

    /**
     * Does nothing unless url, listener and markItem are all non-null. The bookmark lookup runs in
     * doInBackground() through TaskRunner. onResult then swaps the icon: one resource when no bookmark
     * matches the url, another when one does.
     */
    private void updateMarkState(String url) {
        if (url == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (markItem == null) {
            return;
        }
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                return BookmarkManager.getInstance().findByUrl(url);
            }

            @Override
            public void onResult(Object result) {
                super.onResult(result);
                if (result == null) {
                    markItem.iconRes = R.string.l8;
                } else {
                    markItem.iconRes = R.string.k0;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The null checks cover a call before init has created the grid. notifyDataSetChanged rebinds
     * the cells, which picks up the current theme colors.
     */
    public void setBgColor(int color) {
        if (gridView != null) {
            gridView.setBackgroundColor(color);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Notifies the adapter at once, before the background lookup ends; onResult notifies it again
     * when the lookup finishes.
     */
    public void onUrlChanged(String url) {
        updateMarkState(url);
        adapter.notifyDataSetChanged();
    }

    /**
     * Until a listener is set, updateMarkState returns early and taps on most actions do nothing.
     */
    public void setListener(Listener l) {
        listener = l;
    }
}
