/*
 * Builds each category row as a padded TextView and colours it by the item's selected flag, using
 * the current theme colours. The public selectionChanged flag, which the caller sets before
 * notifying, makes the first selected row bound afterwards fade in. The flag is reset there, so
 * the animation plays only once per change.
 */
package com.z28j.mango.view.category;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.view.ItemAdapter;

/**
 * Rows of CategoryItem titles; the selected one is drawn in the theme colour. Set selectionChanged
 * before notifyDataSetChanged to make the newly selected row fade in.
 */
public class CategoryAdapter extends ItemAdapter<CategoryItem, CategoryViewHolder> {
    /**
     * The flag is reset by the first selected row that is bound after it was set.
     */
    public boolean selectionChanged = false;

    @Override
    public View createView(Context context, CategoryViewHolder holder) {
        TextView view = new TextView(context);
        // The 12 dp padding is converted to pixels for the current density.
        int padding = DensityUtils.dpToPx(12);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(15);
        holder.titleView = view;
        return view;
    }

    @Override
    public CategoryViewHolder createHolder() {
        return new CategoryViewHolder();
    }

    @Override
    public void bindView(int position, CategoryItem item, View convertView, CategoryViewHolder holder) {
        ThemeColors colors = ThemeManager.getColors();
        holder.titleView.setText(item.title);
        // Colours are read from ThemeManager at every bind, so a theme change shows after the next
        // notify.
        holder.titleView.setTextColor(item.selected ? colors.secondaryColor : colors.dividerColor);
        if (item.selected && selectionChanged) {
            // The flag is reset before animating, so scrolling the row back into view does not
            // fade it again. If several items are selected, only the first one bound fades.
            selectionChanged = false;
            // The row fades from 30% to full opacity over 200 ms.
            AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1f);
            fadeIn.setDuration(200);
            convertView.startAnimation(fadeIn);
        }
    }
}
