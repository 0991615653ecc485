/*
 * Models a settings row of view type 1 with an icon, title, info text and optional red dot. A
 * click logs the analytics event through the base class, then calls the listener's onAction.
 */
package com.z28j.mango.settings;

import android.view.View;

public class ActionItem extends SettingItem2 {
    public int icon = 0;
    public String info = null;
    public boolean showRedDot = false;
    public ActionListener listener;

    public ActionItem(int key, int icon, String title, String info, ActionListener listener) {
        super(key, title);
        this.type = 1;
        this.icon = icon;
        this.info = info;
        // A null listener leaves the field null, so a click only logs the event.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (listener != null) {
            listener.onAction();
        }
    }

    public interface ActionListener {
        void onAction();
    }
}
