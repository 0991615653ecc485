/*
 * A menu entry row: a full-width, single-line button with a transparent selector background and
 * themed text, whose click runs the listener given at construction.
 */
package com.z28j.mango.view.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.app.mango.R;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.view.item.ContentItem;

public class PopupMenuItem extends ContentItem {
    protected String text;
    protected View.OnClickListener listener;

    public PopupMenuItem(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    @Override
    public View createView(Context context) {
        // No horizontal padding and 15dp vertical padding, with a minimum width of 80dp and text
        // of 14sp.
        int padding_h = DensityUtils.dpToPx(0);
        int padding_v = DensityUtils.dpToPx(15);

        Button button = new Button(context);
        button.setMinWidth(DensityUtils.dpToPx(80));
        button.setText(text);
        button.setSingleLine();
        button.setTextSize(14f);
        button.setPadding(padding_h, padding_v, padding_h, padding_v);
        button.setBackgroundResource(R.drawable.bg_trans_selector);
        button.setTextColor(ThemeManager.getColors().dividerColor);
        button.setOnClickListener(this.listener);
        return button;
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Full width, wrap height and no margins, so the entries stack flush with each other.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
