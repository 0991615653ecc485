/*
 * Renders two bold, borderless text buttons on one row: the left one at the row's left edge and
 * the right one pinned to the right edge. The left text and listener come from ButtonItem and the
 * right pair is stored here. The layout params are inherited from ButtonItem.
 */
package com.z28j.mango.view.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mango.R;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.DensityUtils;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class PairedButtonItem extends ButtonItem {
    private String rightText;
    private View.OnClickListener rightListener;

    public PairedButtonItem(String leftText, View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener) {
        super(leftText, leftListener);
        this.rightText = rightText;
        this.rightListener = rightListener;
    }

    @Override
    public View createView(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        // Overwrites this instance's inherited padding with 30dp at the sides and 5dp at top and
        // bottom. The new values stay for later calls, including ButtonItem.createLayoutParams,
        // which uses paddingHorizontal for the side margins. ItemDialog and LogoDialog build the
        // params before the view, so on the first build they still get the 10dp default margins.
        paddingHorizontal = DensityUtils.dpToPx(30);
        paddingVertical = DensityUtils.dpToPx(5);

        TextView leftView = new TextView(context);
        leftView.setText(text);
        leftView.setBackgroundResource(R.drawable.bg_trans_selector);
        leftView.setGravity(Gravity.CENTER);
        leftView.setSingleLine();
        leftView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        leftView.setTextColor(Color.BLACK);
        leftView.setOnClickListener(this.listener);
        leftView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // It has no alignment rule, so it sits at the RelativeLayout's top-left.
        RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        layout.addView(leftView, leftParam);


        TextView rightView = new TextView(context);
        rightView.setText(rightText);
        rightView.setBackgroundResource(R.drawable.bg_trans_selector);
        rightView.setGravity(Gravity.CENTER);
        rightView.setSingleLine();
        rightView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        rightView.setTextColor(Color.BLACK);
        rightView.setOnClickListener(rightListener);
        rightView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // Pinned to the right edge of the row.
        rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        layout.addView(rightView, rightParam);

        // The final colors come from the theme: dividerColor for the left label and secondaryColor
        // for the right one.
        leftView.setTextColor(ThemeManager.getColors().dividerColor);
        rightView.setTextColor(ThemeManager.getColors().secondaryColor);
        return layout;
    }
}
