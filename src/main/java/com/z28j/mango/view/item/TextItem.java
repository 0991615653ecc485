/*
 * A plain multi-line text row in the theme's divider color, 16sp with 1.5x line spacing.
 */
package com.z28j.mango.view.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.theme.ThemeManager;

public class TextItem extends ContentItem {
    protected String text;

    public TextItem(String text) {
        this.text = text;
    }

    @Override
    public View createView(Context context) {
        TextView textView = new TextView(context);
        textView.setText(this.text);
        // The 8dp top gap is applied as inner padding because the layout params give no top or
        // bottom margin; there is no padding at the bottom.
        textView.setPadding(paddingHorizontal, marginTop, paddingHorizontal, 0);
        textView.setTextColor(ThemeManager.getColors().dividerColor);
        // With an extra spacing of 0 and a multiplier of 1.5, each line is one and a half times
        // its normal height.
        textView.setLineSpacing(0, 1.5f);
        textView.setTextSize(16f);
        textView.setTextColor(ThemeManager.getColors().dividerColor);
        return textView;
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width, with paddingHorizontal margins on both sides in addition to the same
        // horizontal padding inside the view.
        layoutParams.setMargins(paddingHorizontal, 0, paddingHorizontal, 0);
        return layoutParams;
    }
}
