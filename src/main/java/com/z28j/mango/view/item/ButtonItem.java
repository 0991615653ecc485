/*
 * A ContentItem that renders one single-line, centered, themed Button whose click runs the
 * listener given at construction.
 */
package com.z28j.mango.view.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmebex.theme.ThemeManager;

public class ButtonItem extends ContentItem {
    protected String text;
    protected View.OnClickListener listener;

    public ButtonItem(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    @Override
    public View createView(Context context) {
        Button button = new Button(context);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setSingleLine();
        button.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // The background and text color are read from the current theme once, when the view is
        // built.
        button.setBackgroundResource(ThemeManager.getColors().buttonSelector);
        button.setTextColor(ThemeManager.getColors().dividerColor);
        button.setOnClickListener(this.listener);
        return button;
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The side margins reuse paddingHorizontal, so the button is inset by the same amount as
        // its text padding. The top and bottom margins use marginTop and marginBottom.
        layoutParams.setMargins(paddingHorizontal, marginTop, paddingHorizontal, marginBottom);
        return layoutParams;
    }
}
