/*
 * Base for settings pages that show a list of items. createContentView builds a styled ListView
 * backed by a SettingAdapter, and subclasses supply the rows through createItems. The rows are
 * rebuilt when the content is ready and again each time the page is shown, so createItems must
 * tolerate repeated calls. refresh only redraws the current rows without rebuilding them.
 */
package com.app.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garralia.feel.R;
import com.pelmebex.base.BaseListView;
import com.pelmebex.frame.PageFragment;
import com.z28j.mango.settings.SettingAdapter;
import com.z28j.mango.settings.SettingItem2;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;

import java.util.ArrayList;

public abstract class BaseListFragment extends PageFragment {

    private ListView listView;
    private SettingAdapter adapter;

    @Override
    public View createContentView(final LayoutInflater inflater, ViewGroup parentView, Bundle savedRefreshState) {
        listView = new BaseListView(getSafeActivity());

        listView.setBackgroundResource(R.color.v);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.color.b0);

        // refreshItems dereferences this adapter, so it may only run after createContentView.
        adapter = new SettingAdapter(inflater);
        listView.setAdapter(adapter);
        setTitleId(R.string.p_);
        return listView;
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        setRootColor(colors.surfaceColor);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        refreshItems();
    }

    protected abstract ArrayList<SettingItem2> createItems();

    @Override
    public void onPageShown() {
        super.onPageShown();
        refreshItems();
        // The theme is reapplied on every show, resetting the root to the current surface colour.
        applyTheme(ThemeManager.getColors());
    }

    protected void refreshItems() {
        ArrayList<SettingItem2> items = createItems();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws existing rows without calling createItems; the null check makes it a no-op before
     * the view exists.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
