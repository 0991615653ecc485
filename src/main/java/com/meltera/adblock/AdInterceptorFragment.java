/*
 * Settings page for ad blocking: a list view topped by an AdBlockCountView header and filled with
 * switch and action rows once content is ready. createContentView must run first, because
 * onContentReady writes into the header and adapter it creates. Each switch writes straight to its
 * AppSettings value, and the ad-block switch also refreshes AdBlockManager. The reset row clears
 * the manager's counts and redraws the header from the new total.
 */
package com.meltera.adblock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.app.setting.AppSettings;
import com.garralia.feel.R;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.theme.ThemeColors;
import com.z28j.mango.settings.ActionItem;
import com.z28j.mango.settings.SettingAdapter;
import com.z28j.mango.settings.SettingItem2;
import com.z28j.mango.settings.SwitchItem;

import java.util.ArrayList;

public class AdInterceptorFragment extends PageFragment {

    private ListView listView;
    private SettingAdapter adapter;
    private AdBlockCountView headerView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        listView = new ListView(getSafeActivity());
        listView.setBackgroundResource(R.color.v);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        headerView = new AdBlockCountView(getSafeActivity());
        // The header is added before setAdapter, an order that older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setSelector(R.color.b0);
        adapter = new SettingAdapter(inflater);
        listView.setAdapter(adapter);

        setTitleId(R.string.hf);

        return listView;
    }

    @Override
    protected String getPageName() {
        return "AdInterceptorFragment";
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        listView.setBackgroundColor(colors.surfaceColor);
    }

    @Override
    public void onContentReady() {

        // The header shows the manager's total at the moment the rows are built; it is re-read
        // only here and by the reset row.
        long totalAdBlocks = AdBlockManager.getInstance().getTotalBlockCount();
        headerView.setAdBlockCount(totalAdBlocks);

        final ArrayList<SettingItem2> entries = new ArrayList<SettingItem2>();

        // An empty-titled SettingItem2 row opens each group of rows below.
        entries.add(new SettingItem2(0, ""));

        // 屏蔽广告
        entries.add(new SwitchItem(0, 0, getString(R.string.h), AppSettings.adBlockOpenModel.getValue(), new SwitchItem.CheckListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.adBlockOpenModel.setValue(isChecked);
                // The setting is written first, then the manager is refreshed with the same value,
                // so both agree.
                AdBlockManager.getInstance().refresh(isChecked);
            }
        }));

        // 屏蔽规则
        entries.add(new ActionItem(0, 0, getString(R.string.n), "", new ActionItem.ActionListener() {

            @Override
            public void onAction() {
                // Pushes the rules page on top of this one.
                AdInterceptorFragment.this.pushPage(new AdManagerFragment());
            }
        }));

        // 展现拦截广告的提示
        entries.add(new SwitchItem(0, 0, getString(R.string.l), AppSettings.showAdBlockTips.getValue(), new SwitchItem.CheckListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.showAdBlockTips.setValue(isChecked);
            }
        }));

        entries.add(new SettingItem2(0, ""));
        // Unlike the other switches, this one reads and writes through AppSettings helper methods
        // rather than a model field.
        entries.add(new SwitchItem(0, 0, getString(R.string.g6), AppSettings.isSuperBlock(), new SwitchItem.CheckListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setSuperBlock(isChecked);
            }
        }));
        entries.add(new SettingItem2(0, ""));
        entries.add(new ActionItem(0, 0, getString(R.string.a_), "", new ActionItem.ActionListener() {

            @Override
            public void onAction() {
                // Counts are reset first and then re-read, so the header shows whatever total the
                // manager reports after the reset instead of assuming zero.
                AdBlockManager.getInstance().resetCounts();
                long totalAdBlocks = AdBlockManager.getInstance().getTotalBlockCount();
                headerView.setAdBlockCount(totalAdBlocks);
            }
        }));

        SettingItem2 spaceItem2 = new SettingItem2(0, "");
        // The closing row hides its bottom line, so the list ends without a trailing divider.
        spaceItem2.setShowBottomLine(false);
        entries.add(spaceItem2);

        adapter.setItems(entries);
    }
}
