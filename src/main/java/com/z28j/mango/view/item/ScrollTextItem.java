/*
 * A row that shows a block of small text inside a ScrollView of fixed height, so text taller than
 * the row can be scrolled.
 */
package com.z28j.mango.view.item;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.DensityUtils;

public class ScrollTextItem extends ContentItem {
    protected String text;

    public ScrollTextItem(String text) {
        this.text = text;
    }

    @Override
    public View createView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        TextView textView = new TextView(context);
        // The TextView matches the scroll view's width and wraps its own height, which lets it
        // grow past the visible area and be scrolled.
        scrollView.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int padding = DensityUtils.dpToPx(5);
        scrollView.setPadding(0, 0, 0, 0);
        textView.setPadding(padding, 0, padding, 0);

        scrollView.setScrollbarFadingEnabled(true);
        // The scroll bars are hidden in both directions.
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        // setTextSize(float) takes sp, so the text is 12sp.
        textView.setTextSize(12f);
        textView.setTextColor(ThemeManager.getColors().dividerColor);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setText(this.text);
        return scrollView;
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is fixed at 200dp whatever the text length. The side margins match
        // paddingHorizontal and the bottom margin is 5dp.
        layoutParams.height = DensityUtils.dpToPx(200);
        layoutParams.setMargins(paddingHorizontal, 0, paddingHorizontal, DensityUtils.dpToPx(5));
        return layoutParams;
    }
}
