/*
 * Renders two equal-width buttons side by side as one strip with a thin divider centered on it.
 * The left half reuses ButtonItem's text and listener, and the right half uses the pair stored
 * here. The views are stacked in a RelativeLayout: the horizontal strip fills the width and the
 * divider is drawn on top at its center. The layout params come from ButtonItem, so the strip gets
 * full width with side margins.
 */
package com.z28j.mango.view.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mango.R;
import com.pelmebex.theme.ThemeManager;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DoubleButtonItem extends ButtonItem {
    private String rightText;
    private View.OnClickListener rightListener;

    public DoubleButtonItem(String leftText, View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener) {
        super(leftText, leftListener);
        this.rightText = rightText;
        this.rightListener = rightListener;
    }

    @Override
    public View createView(Context context) {
        RelativeLayout layout = new RelativeLayout(context);

        LinearLayout list = new LinearLayout(context);
        list.setGravity(Gravity.CENTER);
        list.setOrientation(LinearLayout.HORIZONTAL);
        list.setBackgroundResource(R.drawable.double_button_bg);

        TextView leftView = new TextView(context);
        leftView.setBackgroundResource(R.drawable.left_button_selector);
        leftView.setText(text);
        leftView.setGravity(Gravity.CENTER);
        leftView.setSingleLine();
        leftView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        leftView.setTextColor(Color.BLACK);
        leftView.setOnClickListener(this.listener);
        // Both halves use weight 1 across the row, so each takes half of the width whatever the
        // label length.
        LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(FILL_PARENT, FILL_PARENT);
        leftParam.weight = 1;
        list.addView(leftView, leftParam);


        TextView rightView = new TextView(context);
        rightView.setBackgroundResource(R.drawable.right_button_selector);
        rightView.setText(rightText);
        rightView.setGravity(Gravity.CENTER);
        rightView.setSingleLine();
        rightView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        rightView.setTextColor(Color.BLACK);
        rightView.setOnClickListener(rightListener);
        LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(FILL_PARENT, FILL_PARENT);
        rightParam.weight = 1;
        list.addView(rightView, rightParam);

        layout.addView(list, FILL_PARENT, WRAP_CONTENT);

        //分割线
        TextView divide = new TextView(context);
        // The divider is a 1px-wide TextView holding a single space, with the same padding as the
        // buttons, so its wrap-content height matches one button row. Centering it in the parent
        // puts it on the seam between the two equal halves.
        divide.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        divide.setText(" ");
        RelativeLayout.LayoutParams divideParam = new RelativeLayout.LayoutParams(1, WRAP_CONTENT);
        divide.setBackgroundResource(R.color.line_color);
        divideParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        layout.addView(divide, divideParam);

        // In night mode the strip and both selectors are swapped for night drawables, replacing
        // the day ones set above.
        if (ThemeManager.isNightMode()) {
            list.setBackgroundResource(R.drawable.double_button_bg_night_mode);
            leftView.setBackgroundResource(R.drawable.left_button_selector_night_mode);
            rightView.setBackgroundResource(R.drawable.right_button_selector_night_mode);
        }
        // The text color is set last from the theme, so this is the color the buttons show in both
        // modes.
        leftView.setTextColor(ThemeManager.getColors().dividerColor);
        rightView.setTextColor(ThemeManager.getColors().dividerColor);
        return layout;
    }
}
