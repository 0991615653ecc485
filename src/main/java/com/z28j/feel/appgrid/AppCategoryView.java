/*
 * Shows a list of bookmark entries with a web-app category bar, and turns taps into navigation
 * requests for whoever sets the public listener field. A category tap opens a WebAppListFragment
 * for that category. URL taps from the bar and taps on bookmark entries go out as URLs. String
 * payloads open a MarkFragment with that path. Every call to the listener is null-checked, so
 * before a listener is set, taps only send stats events. A configuration-change event on the
 * shared EventBus calls back into updateLayoutWidth, and refresh reloads both the bar and the
 * marks.
 */
package com.z28j.feel.appgrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.garralia.feel.R;
import com.z28j.feel.bookmark.MarkEntry;
import com.z28j.feel.bookmark.MarkFragment;
import com.z28j.feel.bookmark.MarkListView;
import com.z28j.feel.webapp.WebAppListFragment;
import com.z28j.gson.model.WebAppCategoryInfo;
import com.z28j.magsite.core.MagsiteManager;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.frame.PageFragment;
import com.z28j.mango.list.ListItemData;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.StatsUtils;
import com.z28j.views.WebAppCategoryBar;

public class AppCategoryView extends RelativeLayout  {
    protected MarkListView listAdapter;
    protected WebAppCategoryBar categoryView;

    public AppCategoryView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Registered in init under the configuration-changed event name; it ignores both the event id
     * and the data.
     */
    private EventListener configListener = new EventListener() {
        @Override
        public void onEvent(String eventID, Object data) {
            updateLayoutWidth();
        }
    };

    private void init(Context context) {
        // A bottom padding of 42 dp insets the child list, so the list never draws into that
        // strip.
        setPadding(0, 0, 0, DensityUtils.dpToPx(42.0F));

        EventBus.getInstance().register("EVENT_CONFIGURATION_CHANGED", configListener);

        categoryView = new WebAppCategoryBar(context, true);
        // Only items with a non-null id open a list fragment. The stats index is the bar position
        // as a string, e.g. position 2 sends "2".
        categoryView.categoryListener = new WebAppCategoryBar.CategoryClickListener() {
            @Override
            public void onCategoryClick(WebAppCategoryInfo item, int position) {
                if (item != null && item.id != null && listener != null) {
                    WebAppListFragment fragment = new WebAppListFragment();
                    fragment.showCategory(item);
                    fragment.openExternal = true;
                    listener.onFrameSelected(fragment);
                    StatsUtils.newEvent("ClickWebAppCategory")
                            .put("index", position + "")
                            .put("m_id", item.id)
                            .send();
                }

            }

            @Override
            public void onUrlClick(String url) {
                if (listener != null) {
                    listener.onUrlSelected(url);
                }
            }
        };

        // The category bar is handed to the list at construction; it is not added to this layout
        // directly.
        listAdapter = new MarkListView(context, categoryView, null, false);
        listAdapter.setSelector(R.color.a9);
        listAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                StatsUtils.newEvent("ClickMarkItem_1").send();

                // Position 0 is skipped, and position n reads adapter item n - 1; e.g. a tap at
                // position 3 reads item 2.
                if (position > 0) {
                    ListItemData itemData = (ListItemData) listAdapter.getAdapter().getItemData(position - 1);
                    if (itemData != null && itemData.payload != null) {
                        // The payload type selects the action: a String becomes the path of a new
                        // MarkFragment, and a MarkEntry supplies a URL. Any other payload is
                        // ignored.
                        if (itemData.payload instanceof String) {
                            String path = (String) itemData.payload;
                            MarkFragment markFragment = new MarkFragment();
                            markFragment.path = path;
                            if (listener != null) {
                                listener.onFrameSelected(markFragment);
                            }
                        } else if (itemData.payload instanceof MarkEntry) {
                            MarkEntry markEntry = (MarkEntry) itemData.payload;
                            // MagsiteManager gets the URL first. If it handles it, the listener is
                            // not told.
                            if (MagsiteManager.getInstance().handleUrl(markEntry.getUrl())) {
                                return;
                            }

                            if (listener != null) {
                                listener.onUrlSelected(markEntry.getUrl());
                            }
                        }
                    }
                }
            }
        });
        // The list fills this layout and is the only child added here.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(listAdapter, layoutParams);
        // Setup order: the bar is activated and the list is switched to its custom adapter before
        // the first refreshMarks load.
        categoryView.setActive(true);
        listAdapter.useCustomAdapter();
        listAdapter.refreshMarks();
    }

    public CategoryListener listener;

    public interface CategoryListener {
        void onUrlSelected(String url);

        void onFrameSelected(PageFragment frag);
    }

    private void updateLayoutWidth() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reloads the category bar first, then the marks list.
     */
    public void refresh() {
        if (categoryView != null) {
            categoryView.refresh();
        }
        listAdapter.refreshMarks();
    }
}
