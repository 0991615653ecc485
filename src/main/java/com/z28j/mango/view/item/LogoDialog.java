/*
 * A BaseLogoDialog that shows a logo image above a vertical list of ContentItem rows. The items
 * and the logo URL are only stored until onCreateView runs. onCreateView inflates dialog_logo,
 * finds the list and logo views, and then calls addItems to load the logo and add each item's
 * view. Tapping the top space area dismisses the dialog.
 */
package com.z28j.mango.view.item;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.mango.R;
import com.z28j.mango.dialog.BaseLogoDialog;
import com.pelmebex.theme.ThemeColors;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.ImageUtil;

import java.util.ArrayList;

public class LogoDialog extends BaseLogoDialog {
    private View rootView;
    protected LinearLayout list;
    private String logoUrl;
    private ImageView logoView;
    private ArrayList<ContentItem> items = new ArrayList<>();

    public LogoDialog(Context context) {
        super(context);
    }

    private void addItems() {
        // Called from onCreateView after list and logoView are found. setLogo runs again with the
        // stored URL now that logoView exists, and for each item the params are built before the
        // view.
        setLogo(logoUrl);
        for (ContentItem item : items) {
            LinearLayout.LayoutParams params = item.createLayoutParams(getContext());
            View v = item.createView(getContext());
            addItemView(v, params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_logo, container, false);
        list = (LinearLayout) rootView.findViewById(R.id.dialog_logo_LinearLayout_list);
        logoView = (ImageView) rootView.findViewById(R.id.dialog_logo_LinearLayout_logo);
        addItems();
        rootView.findViewById(R.id.dialog_logo_top_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoDialog.this.dismiss();
            }
        });
        return rootView;
    }

    public LogoDialog addItemView(View v, LinearLayout.LayoutParams params) {
        // Needs list to exist, so it works only after onCreateView. Each added view also gets the
        // app font through FontUtil.
        list.addView(v, params);
        FontUtil.applyFont(v);
        return this;
    }

    public LogoDialog addItem(ContentItem item) {
        // Only stored here; an item is rendered when onCreateView next runs addItems.
        items.add(item);
        return this;
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        // Gives the item list the theme's shadow background; list must already be inflated.
        list.setBackgroundResource(colors.shadowBackground);
    }

    public void setLogo(String logoUrl) {
        // Stores the URL and, once logoView exists, loads it through ImageUtil. Before that point,
        // addItems applies the stored URL.
        this.logoUrl = logoUrl;
        if (logoView != null) {
            ImageUtil.displayImage(this.logoUrl, logoView);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
