/*
 * Adds an active flag to CategoryPicker: turning it on, or calling refresh while it is on, reloads
 * the categories without forcing a new request. Taps go to categoryListener instead of the
 * inherited listener field.
 */
package com.z28j.views;

import android.content.Context;

import com.z28j.gson.model.WebAppCategoryInfo;

/**
 * The category picker as a bar: it loads while active and reports taps to categoryListener.
 */
public class WebAppCategoryBar extends CategoryPicker {

    public interface CategoryClickListener extends CategoryListener {
    }

    /**
     * Both notify methods are overridden, so the inherited listener field is never called for this
     * bar.
     */
    public CategoryClickListener categoryListener;
    private boolean active = false;

    public WebAppCategoryBar(Context context, boolean compact) {
        super(context, compact);
    }

    /**
     * Setting the flag to false loads nothing and leaves the cells already shown in place.
     */
    public void setActive(boolean active) {
        this.active = active;
        refresh();
    }

    public void refresh() {
        if (active) {
            load(false);
        }
    }

    @Override
    protected void notifyCategoryClick(WebAppCategoryInfo category, int position) {
        if (categoryListener != null) {
            categoryListener.onCategoryClick(category, position);
        }
    }

    @Override
    protected void notifyUrlClick(String url) {
        if (categoryListener != null) {
            categoryListener.onUrlClick(url);
        }
    }
}
