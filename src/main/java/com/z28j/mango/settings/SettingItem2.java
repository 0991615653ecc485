/*
 * Base row model for the settings list, drawn as a plain title row (view type 0) unless a subclass
 * overwrites type. Each click logs an analytics event named by the title.
 */
package com.z28j.mango.settings;

import android.view.View;

import com.stats.agent.Analytics;

import java.util.HashMap;

public class SettingItem2 implements View.OnClickListener {
    public int type = 0;
    public boolean showBottomLine = true;
    public String title = null;
    /**
     * Holds the key passed to the constructor.
     */
    public int value;

    public SettingItem2(int key, String title) {
        this.type = 0;
        this.title = title;
        this.value = key;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
    }

    @Override
    public void onClick(View v) {
        String name = this.title == null ? "" : this.title;
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        Analytics.onEvent(v.getContext(), "SettingItemClick", map);
    }
}
