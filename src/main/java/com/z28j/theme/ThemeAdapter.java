/*
 * Renders each ThemeInfo as a grid tile. createHolder makes an empty ThemeViewHolder, and
 * createView inflates the tile layout and stores its image, title and check views in that holder.
 * bindView then updates those views for each item, tinting the tile with the item's path colour.
 */
package com.z28j.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.theme.ThemeInfo;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.ItemAdapter;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class ThemeAdapter extends ItemAdapter<ThemeInfo, ThemeViewHolder> {

    @Override
    @SuppressLint("InflateParams")
    public View createView(Context context, ThemeViewHolder holder) {
        // Inflated without a parent, which is why the InflateParams lint warning is suppressed.
        View view = LayoutInflater.from(context).inflate(R.layout.ay, null);
        holder.imageView = (ImageView) view.findViewById(R.id.gp);
        holder.titleView = (TextView) view.findViewById(R.id.gr);
        holder.checkIcon = (IconFontTextView) view.findViewById(R.id.gq);
        return view;
    }

    @Override
    public ThemeViewHolder createHolder() {
        return new ThemeViewHolder();
    }

    @Override
    public void bindView(int position, ThemeInfo item, View convertView, ThemeViewHolder holder) {
        if (item == null) {
            return;
        }
        // path is parsed as a colour and multiplied into the tile background; a bad colour string
        // or a missing background throws and is swallowed, so the item leaves no tint.
        if (item.path != null) {
            try {
                Drawable bg = holder.imageView.getBackground();
                bg.setColorFilter(Color.parseColor(item.path), PorterDuff.Mode.MULTIPLY);
            } catch (Throwable t) {
            }
        }
        // A null name becomes empty text, so a recycled view never shows the previous item's
        // title.
        holder.titleView.setText(item.name != null ? item.name : "");
        // Both branches are needed because a recycled view keeps the check icon state of its last
        // item.
        if (item.selected) {
            ViewUtils.show(holder.checkIcon);
        } else {
            ViewUtils.hide(holder.checkIcon);
        }
    }

}
