/*
 * Lays out two icon buttons in a frame, one at the left edge and one at the right. Each is a 48 dp
 * square with 12 dp padding, a white glyph, 4 dp elevation and a background tinted with the
 * theme's secondary color.
 */
package com.z28j.feel.webtab;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.garralia.feel.R;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

/**
 * NavButtonsLayout shows left/right navigation button.
 */
public class NavButtonsLayout extends FrameLayout {
    /**
     * Pixel size of each button, computed once from 48 dp when the layout is created;
     * getNavCellWidth returns it.
     */
    final int cellSize = DensityUtils.dpToPx(48);
    private IconFontTextView leftButton;
    private IconFontTextView rightButton;

    public NavButtonsLayout(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(final Context context) {
        int padding = DensityUtils.dpToPx(12);

        leftButton = new IconFontTextView(context);
        leftButton.setBackgroundResource(R.drawable.k);
        leftButton.setImageResource(R.string.k3);
        leftButton.setColorFilter(Color.WHITE);
        leftButton.setIconSize(22);
        leftButton.setPadding(padding, padding, padding, padding);
        LayoutParams flp1 = new LayoutParams(cellSize, cellSize);
        flp1.gravity = Gravity.LEFT;
        ViewUtils.setElevationCompat(leftButton, DensityUtils.dpToPx(4));
        // 0xCC of 255 keeps each background about 80% opaque.
        leftButton.getBackground().setAlpha(0xCC);
        addView(leftButton, flp1);

        rightButton = new IconFontTextView(context);
        rightButton.setBackgroundResource(R.drawable.l);
        rightButton.setImageResource(R.string.k4);
        rightButton.setColorFilter(Color.WHITE);
        rightButton.setIconSize(22);
        rightButton.setPadding(padding, padding, padding, padding);
        LayoutParams flp2 = new LayoutParams(cellSize, cellSize);
        flp2.gravity = Gravity.RIGHT;
        ViewUtils.setElevationCompat(rightButton, DensityUtils.dpToPx(4));
        rightButton.getBackground().setAlpha(0xCC);
        addView(rightButton, flp2);

        // Tinting runs after both buttons exist, since applyTheme reads their backgrounds; calling
        // it again with new colors retints them.
        applyTheme(ThemeManager.getColors());
    }

    /**
     * Tints both button backgrounds with the theme's secondary color.
     */
    public void applyTheme(final ThemeColors colors) {
        ViewUtils.setDrawableTint(leftButton.getBackground(), colors.secondaryColor);
        ViewUtils.setDrawableTint(rightButton.getBackground(), colors.secondaryColor);
    }

    public float getNavCellWidth() {
        return cellSize;
    }

    /**
     * Takes a View visibility constant such as View.GONE, and the same holds for setRightVisible.
     */
    public void setLeftVisible(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setRightVisible(int visibility) {
        rightButton.setVisibility(visibility);
    }
}
