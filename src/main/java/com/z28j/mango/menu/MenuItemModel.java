/*
 * Data for one menu entry: icon, title, click listener, a count limit and an id. create builds a
 * stock entry from a numeric code, picking an icon-font string resource, a localised title and an
 * icon padding in pixels. MenuItemView reads count as an upper bound on the current count.
 */
package com.z28j.mango.menu;

import android.view.View;

import com.app.mango.R;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.view.IconModel;

public class MenuItemModel {
    public IconModel icon;
    public String title;
    public View.OnClickListener listener;
    /**
     * Zero or below means no limit in MenuItemView.updateEnabled.
     */
    public int count = 0;
    public long id;

    public MenuItemModel(IconModel icon, String title, View.OnClickListener listener) {
        this.icon = icon;
        this.title = title;
        this.listener = listener;
    }

    public static MenuItemModel create(int what, View.OnClickListener listener) {
        // An unrecognised code leaves icon 0, title null and padding 0, so the view hides the
        // label.
        int icon = 0;
        String title = null;
        int padding = 0;
        switch (what) {
            case 3:
                // The icon is a string resource id holding an icon-font glyph, not a drawable.
                icon = R.string.icon_share_2;
                title = ResourceUtil.getString2(R.string.Share);
                padding = DensityUtils.dpToPx(2f);
                break;
            case 1:
                icon = R.string.icon_trash_2;
                title = ResourceUtil.getString2(R.string.Delete);
                padding = DensityUtils.dpToPx(2f);
                break;
            case 2:
                icon = R.string.icon_edit;
                title = ResourceUtil.getString2(R.string.Edit);
                padding = DensityUtils.dpToPx(2f);
                break;
            case 6:
                // Codes 6 and 8 share the check glyph and zero padding, differing only in title.
                icon = R.string.icon_check;
                title = ResourceUtil.getString2(R.string.Menu_Done);
                padding = DensityUtils.dpToPx(0f);
                break;
            case 8:
                icon = R.string.icon_check;
                title = ResourceUtil.getString2(R.string.select_all);
                padding = DensityUtils.dpToPx(0f);
                break;
            case 7:
                icon = R.string.icon_power;
                title = ResourceUtil.getString2(R.string.Quit);
                padding = DensityUtils.dpToPx(2f);
                break;
        }
        return new MenuItemModel(new IconModel(icon, padding), title, listener);
    }

    /**
     * Returns this so it can be chained after create.
     */
    public MenuItemModel setCount(int count) {
        this.count = count;
        return this;
    }

}
