/*
 * Displays one support option as a cell with an icon, price, title, optional image and an action
 * button. initView inflates the layout and wires the action button to open a support dialog using
 * the price and URL that bind stores. Until bind is called, that dialog gets a price of 0 and a
 * null URL. The action button's visibility follows a stored boolean preference and can be
 * rechecked by calling updateActionVisibility.
 */
package com.app.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ViewUtils;

public class SupportCellView extends LinearLayout {

    private TextView titleView;
    private TextView priceView;
    private ImageView icon;
    private ImageView imageView;
    private TextView actionView;

    /**
     * Hold the values from the last bind call; the action click handler reads them when tapped.
     */
    private int price;
    private String url;

    public SupportCellView(Context context) {
        super(context);
        initView(context);
    }

    public SupportCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SupportCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ax, this, true);
        icon = (ImageView) findViewById(R.id.gn);
        priceView = (TextView) findViewById(R.id.gm);
        titleView = (TextView) findViewById(R.id.gl);
        imageView = (ImageView) findViewById(R.id.go);
        actionView = (TextView) findViewById(R.id.d3);

        priceView.setTextColor(ThemeManager.getColors().secondaryColor);

        // Visibility is decided once at construction; later changes to the preference need an
        // explicit call.
        updateActionVisibility();
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportFragment.showSupportDialog(getContext(), price, url, null);
            }
        });

        titleView.setTextColor(ThemeManager.getColors().dividerColor);
    }

    public void updateActionVisibility() {
        if (Prefs.getBoolean("SPHasStarted", false)) {
            ViewUtils.show(actionView);
        } else {
            ViewUtils.hide(actionView);
        }
    }

    public void bind(String iconUrl, int price, String title, String imgUrl) {
        // The image URL is also the URL passed to the support dialog.
        this.url = imgUrl;
        this.price = price;

        ImageUtil.displayImage(iconUrl, icon);
        // The price is shown with a currency suffix, e.g. 6 becomes "6元".
        priceView.setText(price + "元");
        titleView.setText(title);
        // The image is only ever made visible here, never hidden, so a later bind with an empty
        // URL leaves the earlier image showing.
        if (!TextUtils.isEmpty(imgUrl)) {
            imageView.setVisibility(VISIBLE);
            imageView.setColorFilter(ThemeManager.getColors().secondaryColor);
            ImageUtil.displayImage(imgUrl, imageView);
        }
    }
}
