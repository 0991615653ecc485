/*
 * Supplies grid cells for PInfo entries: createView inflates a cell, fills an IconTextHolder with
 * its icon and text views and applies theme colours, and bindView writes the platform name and
 * loads the icon URL. The Object-typed overrides cast and delegate to the typed overloads, so
 * items must be PInfo and holders must come from createHolder.
 */
package com.app.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.theme.ThemeManager;
import com.z28j.gson.model.PInfo;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.view.ItemAdapter;

public class PlatformAdapter extends ItemAdapter {

    /**
     * Theme colours are read once, when the cell is inflated; a later theme change does not reach
     * cells created earlier.
     */
    public View createView(Context context, IconTextHolder holder) {

        View v = LayoutInflater.from(context).inflate(R.layout.av, null);
        holder.icon = (ImageView) v.findViewById(R.id.gh);
        holder.text = (TextView) v.findViewById(R.id.gi);

        v.setBackgroundResource(ThemeManager.getColors().commonTransSelector);

        holder.text.setTextColor(ThemeManager.getColors().dividerColor);
        holder.icon.setBackgroundColor(0);
        holder.icon.setPadding(0, 0, 0, 0);
        return v;
    }


    public Object newHolder() {
        return createHolder();
    }

    @Override
    public void bindView(int pos, Object item, View view, Object holder) {
        bindView(pos, (PInfo) item, view, (IconTextHolder) holder);
    }

    @Override
    public View createView(Context context, Object holder) {
        return createView(context, (IconTextHolder) holder);
    }

    public IconTextHolder createHolder() {
        return new IconTextHolder();
    }

    /**
     * An empty platform or icon value leaves whatever text or image the view already holds
     * untouched.
     */
    public void bindView(int pos, PInfo item, View view, IconTextHolder holder) {

        if (!TextUtils.isEmpty(item.platform)) {
            holder.text.setText(item.platform);
        }

        if (!TextUtils.isEmpty(item.p_icon)) {
            ImageUtil.displayImage(item.p_icon, holder.icon);
        }


    }

}
