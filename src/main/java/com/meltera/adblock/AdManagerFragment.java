/*
 * Rules page reached from the ad-block settings, listing two sections: the hosts-file block list
 * and the locally marked elements. onContentReady appends every row to the entries field and hands
 * it to the adapter. The rule-source row opens the hosts file in a NoteFragment editor and asks
 * AdBlockManager to reload rules when the editor reports a save. The view-rules row opens
 * AdMarkManagerFragment. Each time the page is shown, resolveTitle walks the entries and tells the
 * adapter to redraw.
 */
package com.meltera.adblock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garralia.feel.R;
import com.pelmebex.base.BaseListView;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.theme.ThemeColors;
import com.z28j.note.NoteFragment;
import com.z28j.mango.settings.ActionItem;
import com.z28j.mango.settings.SettingAdapter;
import com.z28j.mango.settings.SettingItem2;
import com.z28j.mango.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;

public class AdManagerFragment extends PageFragment {

    private ListView listView;
    private SettingAdapter adapter;

    /**
     * Kept as a field so resolveTitle walks the same rows the adapter shows; onContentReady
     * appends to it.
     */
    private ArrayList<SettingItem2> entries = new ArrayList<SettingItem2>();

    private void resolveTitle() {

        final int count = entries.size();
        for (int i = 0; i < count; i++) {
            SettingItem2 item = entries.get(i);
            int id = item.value;
            switch (id) {

            }
        }

        // Redraws every row from the current item objects.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        listView = new BaseListView(getSafeActivity());
        listView.setBackgroundResource(R.color.v);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.color.b0);
        adapter = new SettingAdapter(inflater);
        listView.setAdapter(adapter);

        setTitleId(R.string.n);

        return listView;
    }

    @Override
    protected String getPageName() {
        return "AdManagerFragment";
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        listView.setBackgroundColor(colors.surfaceColor);
    }

    @Override
    public void onContentReady() {

        entries.add(new SettingItem2(0, null));

        // 屏蔽列表
        entries.add(new SettingItem2(0, getString(R.string.jr)));

        // 规则数
        String countStr = ResourceUtil.getString2(R.string.av);
        // The rule count in this section is fixed text, not computed from the file, and its row
        // action does nothing.
        String placeStr = "5000+";
        entries.add(new ActionItem(0, 0, countStr, placeStr, new ActionItem.ActionListener() {

            @Override
            public void onAction() {
            }
        }));

        // 规则来源
        final File file = AdBlockManager.getInstance().getHostsFile();
        if (file != null) {
            String file_tip = ResourceUtil.getString2(R.string.ap);
            entries.add(new ActionItem(0, 0, file_tip, file.getName(), new ActionItem.ActionListener() {

                @Override
                public void onAction() {
                    NoteFragment fragment = new NoteFragment();
                    fragment.setTitleId(R.string.ap);
                    // The editor opens the file by absolute path. loadRuleSet is called only when
                    // the callback reports saved, so leaving without saving keeps the loaded rules
                    // as they are.
                    fragment.loadFile(file.getAbsolutePath());
                    fragment.setListener(new NoteFragment.Callback() {

                        @Override
                        public void onResult(boolean saved) {
                            if (saved) {
                                // 通知广告管理器重新加载规则
                                AdBlockManager.getInstance().loadRuleSet();
                            }
                        }
                    });
                    AdManagerFragment.this.pushPage(fragment);
                }
            }));
        }

        entries.add(new SettingItem2(0, null));

        // 本地屏蔽
        entries.add(new SettingItem2(0, getString(R.string.hg)));

        // 规则数
        entries.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.av), "", new ActionItem.ActionListener() {

            @Override
            public void onAction() {
            }
        }));

        // 查看规则
        long markCount = AdBlockManager.getInstance().getMarkBlockCount();
        // The mark count is a long passed straight to the format resource, and it is read once
        // here, when the rows are built.
        entries.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.ap), String.format(ResourceUtil.getString2(R.string.j), markCount),
                new ActionItem.ActionListener() {

                    @Override
                    public void onAction() {
                        AdManagerFragment.this.pushPage(new AdMarkManagerFragment());
                    }
                }));

        SettingItem2 spaceItem2 = new SettingItem2(0, "");
        spaceItem2.setShowBottomLine(false);
        entries.add(spaceItem2);

        adapter.setItems(entries);
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // resolveTitle uses the adapter made in createContentView, so this relies on the view
        // being built before the page is shown.
        resolveTitle();
    }
}
