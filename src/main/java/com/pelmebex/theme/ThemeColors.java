/*
 * Holds one palette of colours and drawable resource ids for theming, derived from a base colour
 * and a primary colour. Each text colour is chosen by whether ColorUtils judges its colour light:
 * grey on light, white on dark. currentColor, isLight and currentTextColor change together through
 * setCurrentColor, while the other public fields can be overwritten one by one after construction.
 */
package com.pelmebex.theme;

import android.graphics.Color;

import com.app.mango.R;
import com.z28j.mango.util.ColorUtils;

public class ThemeColors {
    public int baseColor, baseTextColor; // 基础色调的背景文字颜色
    public int secondaryColor, secondaryShade, secondaryTextColor; // 主题色
    public int currentColor, currentTextColor;
    public int dividerColor;
    public int accentColor;
    public int shadowColor;
    public int iconColor;
    public int backgroundColor;
    public int surfaceColor, listBackgroundColor;
    public int shadowBackground;
    public int buttonSelector;
    public int commonSelector;
    public int commonTransSelector;


    /**
     * Follows currentColor rather than baseColor; it is set only in setCurrentColor.
     */
    public boolean isLight = false;

    public ThemeColors(int baseColor, int primaryColor) {
        this.baseColor = baseColor;
        if (ColorUtils.isLightColor(this.baseColor)) {
            this.baseTextColor = Color.parseColor("#6C6C6C");
        } else {
            this.baseTextColor = Color.WHITE;
        }

        this.secondaryColor = primaryColor;
        // secondaryShade is a darker form of the primary colour, produced by ColorUtils.darken.
        this.secondaryShade = ColorUtils.darken(this.secondaryColor);
        this.secondaryTextColor = ColorUtils.isLightColor(this.secondaryColor) ? Color.parseColor("#6C6C6C") : Color.WHITE;

        this.dividerColor = Color.parseColor("#6C6C6C");
        this.accentColor = Color.parseColor("#7491A8");
        this.shadowColor = Color.LTGRAY;
        // iconColor and listBackgroundColor copy values at this moment; later changes to
        // dividerColor or backgroundColor do not carry over to them.
        this.iconColor = this.dividerColor;
        this.backgroundColor = Color.WHITE;
        this.surfaceColor = Color.parseColor("#F8F8F8");
        this.listBackgroundColor = this.backgroundColor;
        // These four fields hold drawable resource ids, not colour values.
        this.shadowBackground = R.drawable.shadow_bg;
        this.buttonSelector = R.drawable.button_selector;
        this.commonSelector = R.drawable.bg_common_selector;
        this.commonTransSelector = R.drawable.bg_common_trans_selector;

        // Runs last so currentColor starts equal to baseColor, and the text colour and isLight are
        // filled in.
        setCurrentColor(this.baseColor);
    }

    /**
     * Replaces the current colour and recomputes isLight and currentTextColor from it.
     */
    public void setCurrentColor(int color) {
        this.currentColor = color;
        this.isLight = ColorUtils.isLightColor(this.currentColor);
        this.currentTextColor = isLight ? Color.parseColor("#6C6C6C") : Color.WHITE;
    }
}
