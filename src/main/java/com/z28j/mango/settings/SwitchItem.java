/*
 * Models a settings row of view type 2 with a toggle. The adapter attaches checkListener to the
 * row's switch, which records the new state in checked, forwards it to the optional CheckListener
 * and sends a stats event.
 */
package com.z28j.mango.settings;

import android.widget.CompoundButton;

import com.z28j.mango.util.StatsUtils;

public class SwitchItem extends SettingItem2 {
    public int icon = 0;
    /**
     * The adapter reads this on every bind, so recycled rows show the latest toggle state.
     */
    public boolean checked;
    public CheckListener listener;
    public CompoundButton.OnCheckedChangeListener checkListener;

    public SwitchItem(int key, int icon, String title, boolean checked, CheckListener listener) {
        super(key, title);
        this.type = 2;
        this.icon = icon;
        this.checked = checked;
        if (listener != null) {
            this.listener = listener;
        }
        // Keeps the item's state in sync with the switch and reports the change
        this.checkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                SwitchItem.this.checked = isChecked;
                if (SwitchItem.this.listener != null) {
                    SwitchItem.this.listener.onCheckedChanged(v, isChecked);
                }

                // Here, title is the constructor argument captured by the anonymous class, not any
                // later value of the field.
                StatsUtils.newEvent("SettingItemClick").put("name", title).put("check", String.valueOf(isChecked)).send();
            }
        };
    }

    public interface CheckListener {
        void onCheckedChanged(CompoundButton button, boolean isChecked);
    }
}
