/*
 * Models a settings row of view type 3 inside a ChoiceGroup. The group is held only through a weak
 * reference, and a click selects this row's index in the group before notifying the group's
 * listener.
 */
package com.z28j.mango.settings;

import android.view.View;

import java.lang.ref.WeakReference;

public class ChoiceItem extends SettingItem2 {
    public int icon = 0;
    public boolean selected;
    public WeakReference<ChoiceGroup> group;
    public int index = 0;

    public ChoiceItem(int key, ChoiceGroup group, int icon, String title, boolean selected) {
        super(key, title);
        this.group = new WeakReference<>(group);
        this.type = 3;
        this.icon = icon;
        this.selected = selected;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (group != null) {
            ChoiceGroup localGroup = group.get();
            if (localGroup != null) {
                if (localGroup.listener != null) {
                    // Selection happens only when the group has a listener. onItemSelected then
                    // sees the updated flags, and onRefresh comes last.
                    localGroup.select(index);
                    localGroup.listener.onItemSelected(this, index);
                    localGroup.listener.onRefresh();
                }
            }
        }
    }
}
