package com.z28j.mango.adapterview.cell;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class CellContentView extends LinearLayout {

    public TextView titleView;
    public IconFontTextView iconView;

    public CellContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.RIGHT);

        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setMaxLines(1);
        titleView.setTextSize(12);
        // -2 is WRAP_CONTENT for both width and height.
        addView(titleView, -2, -2);

        iconView = new IconFontTextView(context);
        iconView.setColorFilter(Color.parseColor("#C5C5DA"));
        LayoutParams lp = new LayoutParams(DensityUtils.dpToPx(20), DensityUtils.dpToPx(20));
        // 2dp gap between the title and the icon below it.
        lp.setMargins(0, DensityUtils.dpToPx(2), 0, 0);
        addView(iconView, lp);
    }

}
