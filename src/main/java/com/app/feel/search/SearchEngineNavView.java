/*
 * Shows a grid of search-engine navigation entries, each cell an optional icon and an optional
 * title. setData copies the given array into a list and hands it to the ItemAdapter; createView
 * inflates the cell layout and keeps its icon and title views in a ViewHolder, and bindView fills
 * them from the entry. getNav reads entries back by position with a bounds check. Colors come from
 * each entry's tint and textColor strings, falling back to the theme accent color when a string is
 * empty or cannot be parsed.
 */
package com.app.feel.search;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.gson.model.SearchEngineNav;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.view.ItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchEngineNavView extends GridView {

    /**
     * Created during field initialization, so it already exists when a constructor calls init,
     * which installs it as this grid's adapter.
     */
    private ItemAdapter adapter = new ItemAdapter<SearchEngineNav, ViewHolder>() {
        @Override
        public View createView(Context context, ViewHolder holder) {
            // Inflated with a null parent, so layout_ attributes on the layout's root view are not
            // applied.
            View view = LayoutInflater.from(context).inflate(R.layout.a3, null);
            holder.icon = (ImageView) view.findViewById(R.id.dm);
            holder.title = (TextView) view.findViewById(R.id.dn);
            return view;
        }

        @Override
        public ViewHolder createHolder() {
            return new ViewHolder();
        }

        @Override
        public void bindView(int position, SearchEngineNav item, View convertView, ViewHolder holder) {
            // A null entry hides both views and touches no colors.
            if (item == null) {
                holder.icon.setVisibility(GONE);
                holder.title.setVisibility(GONE);
                return;
            } else {
                if (TextUtils.isEmpty(item.iconUrl)) {
                    holder.icon.setVisibility(GONE);
                } else {
                    holder.icon.setVisibility(VISIBLE);
                    // Tint has three cases: null leaves the icon's current color filter as it is,
                    // empty uses the theme accent color, and any other string goes through
                    // Color.parseColor, e.g. "#FF0000" gives red. A string parseColor rejects
                    // falls back to the accent color.
                    if (item.tint != null) {
                        if (TextUtils.isEmpty(item.tint)) {
                            holder.icon.setColorFilter(ThemeManager.getColors().accentColor);
                        } else {
                            try {
                                int tintColor = Color.parseColor(item.tint);
                                holder.icon.setColorFilter(tintColor);
                            } catch (Throwable throwable) {
                                holder.icon.setColorFilter(ThemeManager.getColors().accentColor);
                            }
                        }
                    }
                    ImageUtil.displayImage(item.iconUrl, holder.icon);
                }

                if (TextUtils.isEmpty(item.title)) {
                    holder.title.setVisibility(GONE);
                } else {
                    holder.title.setVisibility(VISIBLE);
                    holder.title.setText(item.title);
                    // Same three-way rule as the tint: null keeps the current text color, empty
                    // uses the accent color, and an unparseable string falls back to it.
                    if (item.textColor != null) {
                        if (TextUtils.isEmpty(item.textColor)) {
                            holder.title.setTextColor(ThemeManager.getColors().accentColor);
                        } else {
                            try {
                                int textColor = Color.parseColor(item.textColor);
                                holder.title.setTextColor(textColor);
                            } catch (Throwable throwable) {
                                holder.title.setTextColor(ThemeManager.getColors().accentColor);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Keeps the two views found in createView so bindView can set them without looking them up
     * again.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    public SearchEngineNavView(Context context) {
        super(context);
        init(context);
    }

    public SearchEngineNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchEngineNavView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors; it only attaches the adapter.
     */
    private void init(Context context) {
        setAdapter(adapter);
    }

    /**
     * Returns null for any position outside 0 to getCount() minus 1, e.g. -1, or a position equal
     * to the count.
     */
    public SearchEngineNav getNav(int position) {
        if (position >= 0 && position < adapter.getCount()) {
            return (SearchEngineNav) adapter.getItem(position);
        }
        return null;
    }

    /**
     * A null array is passed on as an empty list rather than as null.
     */
    public void setData(SearchEngineNav[] items) {
        List list = new ArrayList();
        if (items != null) {
            Collections.addAll(list, items);
        }
        adapter.setItems(list);
    }
}
