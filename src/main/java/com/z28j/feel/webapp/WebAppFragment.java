/*
 * Builds a form in code with an icon tile, a name field and a URL field. Once content is ready it
 * fills the form from the WebApp held in app, and it writes the values back when the title bar's
 * right button is pressed. setApp or setWebApp must run before the page shows, because
 * onContentReady reads app without a null check. Saving needs a non-empty trimmed name and URL. It
 * then updates or adds through WebAppManager, flags a reload and closes the page.
 */
package com.z28j.feel.webapp;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garralia.feel.R;
import com.pelmebex.frame.ActionItem;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.theme.ThemeColors;
import com.z28j.db.dao.WebApp;
import com.z28j.gson.model.WebAppInfo;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.ToastUtils;

/**
 * Edits a home web app: the name and URL of a grid tile (setApp), or a new tile from a page or a
 * bookmark (setWebApp: its name, URL, touch-icon URL and colour). Saving stores it and lets the home
 * grid reload.
 */
public class WebAppFragment extends PageFragment {
    /**
     * The one WebApp being edited; save changes its name and URL in place.
     */
    private WebApp app;
    private EditText nameView;
    private EditText urlView;
    private ImageView iconView;

    public void setApp(WebApp app) {
        this.app = app;
    }

    public void setWebApp(WebAppData data) {
        // The category is fixed to "CUSTOM", and save passes it on when it adds the app.
        this.app = new WebApp(null, null, "CUSTOM", data.name, data.url, data.iconUrl, data.bgColor, null, 0);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getSafeActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(16);
        layout.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(getSafeActivity());
        iconView.setBackgroundResource(R.drawable.tile_bg);
        int size = DensityUtils.dpToPx(64);
        layout.addView(iconView, new LinearLayout.LayoutParams(size, size));
        nameView = new EditText(getSafeActivity());
        nameView.setHint(R.string.webapp_name_hint);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each field is full width and its own
        // height.
        layout.addView(nameView, -1, -2);
        urlView = new EditText(getSafeActivity());
        urlView.setHint(R.string.webapp_url_hint);
        layout.addView(urlView, -1, -2);
        setTitleId(R.string.webapp_edit_title);
        setRightButton(new ActionItem(R.string.k1, DensityUtils.dpToPx(11), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }));
        return layout;
    }

    @Override
    protected String getPageName() {
        return "WebAppFragment";
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        nameView.setText(app.getName());
        urlView.setText(app.getUrl());
        if (!TextUtils.isEmpty(app.getIconurl())) {
            ImageUtil.displayImage(app.getIconurl(), iconView);
        }
        if (!TextUtils.isEmpty(app.getBgcolor())) {
            // The colour must be a string Color.parseColor reads, such as "#3F51B5"; MULTIPLY
            // tints the tile background drawable.
            iconView.getBackground().setColorFilter(Color.parseColor(app.getBgcolor()), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        nameView.setTextColor(colors.dividerColor);
        urlView.setTextColor(colors.dividerColor);
    }

    private void save() {
        String name = nameView.getText().toString().trim();
        String url = urlView.getText().toString().trim();
        // Input of only whitespace trims to empty. It shows a tip and leaves the page open without
        // saving anything.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            ToastUtils.showToastRes(R.string.webapp_empty_tips);
            return;
        }
        app.setName(name);
        app.setUrl(url);
        // An id means a stored record, which is updated in place. Without one, the fields are
        // copied into a WebAppInfo and added under the app's category.
        if (app.getId() != null) {
            WebAppManager.getInstance().updateWebApp(app);
        } else {
            WebAppInfo info = new WebAppInfo();
            info.name = name;
            info.url = url;
            info.iconurl = app.getIconurl();
            info.bgcolor = app.getBgcolor();
            WebAppManager.getInstance().addWebApp(app.getCategory(), info);
        }
        WebAppManager.getInstance().setNeedsReload(true);
        ToastUtils.showToastRes(R.string.webapp_saved);
        popPage();
    }
}
