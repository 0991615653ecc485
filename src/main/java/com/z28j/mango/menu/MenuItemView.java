/*
 * Vertical menu cell with an icon-font glyph above a small label, bound to a MenuItemModel.
 * setModel has to come before setEnabled, updateEnabled or setCurrentCount, since all of them read
 * the model. The enabled state combines an overall switch with the model's count limit. The icon
 * tint shows that state: the model's tint, or the theme's secondary colour, when enabled, and
 * light grey when not.
 */
package com.z28j.mango.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mango.R;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class MenuItemView extends LinearLayout {

    private IconFontTextView iconView;
    private TextView labelView;
    private MenuItemModel model;

    /**
     * totalEnabled is the overall switch set by setTotalEnalble; currentCount is compared against
     * model.count.
     */
    private boolean totalEnabled = true;
    private int currentCount = 0;

    public MenuItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(0, DensityUtils.dpToPx(2f), 0, DensityUtils.dpToPx(2f));

        int padding = DensityUtils.dpToPx(6f);
        // This 6dp padding on every side replaces the padding set just above.
        setPadding(padding, padding, padding, padding);

        iconView = new IconFontTextView(context);
        iconView.setIconSize(18f);
        addView(iconView, DensityUtils.dpToPx(22f), DensityUtils.dpToPx(22f));

        labelView = new TextView(context);
        labelView.setTextSize(10f);
        labelView.setPadding(0, DensityUtils.dpToPx(2f), 0, DensityUtils.dpToPx(2f));
        addView(labelView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void updateEnabled() {
        // Example: count 3 with currentCount 4 disables the item; count 0 leaves it enabled
        // whenever totalEnabled is true.
        setEnabled(totalEnabled && (model.count <= 0 || currentCount <= model.count));
    }

    public void setCurrentCount(int cnt) {
        currentCount = cnt;
        // Items with no limit do not react to count changes.
        if (model.count <= 0) return;
        updateEnabled();

    }

    public MenuItemModel getModel() {
        return model;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A model tint of 0 means the theme's secondary colour is used instead.
        iconView.setColorFilter(enabled ? model.icon.tint == 0 ? ThemeManager.getColors().secondaryColor : model.icon.tint : Color.LTGRAY);
    }

    public void setModel(MenuItemModel model) {
        this.model = model;

        if (model.icon != null) {
            model.icon.applyTo(iconView);
            // Same tint rule as setEnabled, applied without touching the enabled state.
            iconView.setColorFilter(this.model.icon.tint == 0 ? ThemeManager.getColors().secondaryColor : this.model.icon.tint);
        }
        if (model.title == null) {
            ViewUtils.hide(labelView);
        } else {
            ViewUtils.show(labelView);
            labelView.setText(model.title);
        }
        setOnClickListener(this.model.listener);
        labelView.setTextColor(ThemeManager.getColors().dividerColor);
        // Chosen from the night mode flag at bind time, so a later theme switch shows only after
        // setModel runs again.
        this.setBackgroundResource(ThemeManager.isNightMode() ? R.drawable.bg_common_selector_night_mode : R.drawable.bg_common_selector);
    }

    public void setTotalEnalble(boolean enalble) {
        this.totalEnabled = enalble;
        updateEnabled();
    }
}
