/*
 * Shows the account page as a list: a header view with the signed-in email and avatar on top, then
 * setting rows that onContentReady builds and hands to a SettingAdapter. createContentView must
 * run first, because it creates the list, header and adapter that applyTheme and onContentReady
 * use. One row toggles bookmark auto-sync, which saves the setting and starts a background sync.
 * Another row is a logout action that clears the session through AccountManager and then closes
 * the page.
 */
package com.z28j.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.garralia.feel.R;
import com.z28j.feel.bookmark.BookmarkManager;
import com.pelmebex.frame.PageFragment;
import com.z28j.mango.settings.ActionItem;
import com.z28j.mango.settings.SettingAdapter;
import com.z28j.mango.settings.SettingItem2;
import com.z28j.mango.settings.SwitchItem;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeColors;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.ResourceUtil;
import com.app.setting.AppSettings;

import java.util.ArrayList;

public class AccountFragment extends PageFragment {

    private ListView listView;

    private AccountHeaderView headerView;

    private SettingAdapter adapter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        listView = new ListView(getSafeActivity());
        listView.setBackgroundResource(R.color.v);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        headerView = new AccountHeaderView(getSafeActivity());
        // The header is added before setAdapter, so it sits above every setting row and is not one
        // of the adapter's items.
        listView.addHeaderView(headerView);
        listView.setSelector(R.color.b0);

        adapter = new SettingAdapter(inflater);
        listView.setAdapter(adapter);

        setTitleId(R.string.e);

        return listView;
    }

    @Override
    protected String getPageName() {
        return "AccountFragment";
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        // Replaces the background resource set in createContentView with the theme's surface
        // color; listView must already exist, so this relies on the content view having been
        // created.
        listView.setBackgroundColor(colors.surfaceColor);
    }

    @Override
    public void onContentReady() {

        // Rows are listed in display order; the SettingItem2 entries with empty text separate the
        // groups.
        ArrayList<SettingItem2> items = new ArrayList<>();

        // Cloud Config
        items.add(new SettingItem2(0, ""));
        // The switch starts in the saved auto-sync state. Every toggle, on or off, saves the new
        // value and then runs syncIfChanged on a background task rather than the UI thread.
        items.add(new SwitchItem(0, 0, getString(R.string.a3),
                AppSettings.autoSyncBookmarksModel.getValue(), new SwitchItem.CheckListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.autoSyncBookmarksModel.setValue(isChecked);
                TaskRunner.execute(new Task() {

                    @Override
                    public Object doInBackground() {
                        BookmarkManager.getInstance().syncIfChanged();
                        return null;
                    }

                });
            }
        }));

        // The tip text comes from remote config and is shown as a plain row under the switch.
        String tips = ConfigUtil.getString("root/year_update/default_cloud_bm_count");
        items.add(new SettingItem2(0, tips));

        items.add(new SettingItem2(0, ""));

        items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.fw), null,
                new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        // Logout clears the session and the Prefs key suffix but keeps the cached
                        // account; the page is then popped.
                        AccountManager.getInstance().logout();
                        com.c.a.b.a();
                        popPage();
                    }
                }));

        SettingItem2 bottomItem = new SettingItem2(0, "");
        // The last spacer hides its bottom line, so the list ends without a divider.
        bottomItem.setShowBottomLine(false);
        items.add(bottomItem);

        adapter.setItems(items);
    }

}
