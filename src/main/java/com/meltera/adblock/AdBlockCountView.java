/*
 * Header panel for the ad-block settings page. It inflates its own layout, sets its background and
 * count text colours for day or night mode, and loads a logo when the remote URL config names one.
 * Its owner then pushes a block count in through setAdBlockCount.
 */
package com.meltera.adblock;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.theme.ThemeManager;
import com.z28j.gson.model.UrlConfig;
import com.z28j.helper.UrlConfigHolder;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.ResourceUtil;

public class AdBlockCountView extends RelativeLayout {

    private TextView titleView;
    private TextView countView;
    private ImageView logoView;

    public AdBlockCountView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.a6, this, true);
        FontUtil.applyFont(this);

        titleView = (TextView) findViewById(R.id.e4);
        countView = (TextView) findViewById(R.id.e3);
        logoView = (ImageView) this.findViewById(R.id.e2);

        if (ThemeManager.isNightMode()) {
            setBackgroundColor(Color.parseColor("#11ffffff"));
        } else {
            setBackgroundColor(Color.WHITE);
        }

        countView.setTextColor(ThemeManager.getColors().dividerColor);

        UrlConfig urlConfig = UrlConfigHolder.getUrlConfig();
        // The logo is replaced only when a config exists and names an image; otherwise the
        // layout's own image stays.
        if (urlConfig != null && !TextUtils.isEmpty(urlConfig.san_img_url)) {
            ImageUtil.displayImage(urlConfig.san_img_url, logoView);
        }
    }

    public void setAdBlockCount(long count) {
        if (titleView != null) {
            // The count is passed as a String, so both format resources need a string placeholder;
            // a %d there would throw.
            titleView.setText(String.format(ResourceUtil.getString2(R.string.m), String.valueOf(count)));
        }
        if (countView != null) {
            countView.setText(String.format(ResourceUtil.getString2(R.string.i), String.valueOf(count)));
        }
    }
}
