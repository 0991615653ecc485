/*
 * Keeps the app's theme state in a lazily built singleton plus two static fields for a custom
 * theme. The instance holds the default palette and a style number; the statics decide whether
 * getColors returns the custom palette instead. Changing colours or custom-theme state publishes
 * events on EventBus so listeners can refresh. applyStyle maps the style number to a ViewUtils
 * filter on a view.
 */
package com.pelmebex.theme;

import android.graphics.Color;
import android.view.View;

import com.app.mango.R;
import com.pelmebex.config.AppConfig;
import com.pelmebex.event.EventBus;
import com.z28j.mango.util.ViewUtils;

public class ThemeManager {

    private ThemeColors colors;
    private int style = 0;
    /**
     * Static and separate from the instance; enableCustomTheme sets both nightMode and
     * customTheme, disableCustomTheme clears only the flag.
     */
    private static boolean nightMode;
    private static ThemeColors customTheme;

    /**
     * Holder idiom: the instance is built on the first call, and class initialisation makes that
     * thread-safe.
     */
    private static ThemeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final ThemeManager INSTANCE = new ThemeManager();
    }

    /**
     * The palette depends on nightMode at the moment the singleton is first built; later toggles
     * do not rebuild it.
     */
    public ThemeManager() {
        if (isNightMode()) {
            this.colors = new ThemeColors(Color.parseColor("#2B2B2B"), Color.parseColor("#BABABA"));
            this.colors.currentTextColor = Color.parseColor("#BABABA");
            this.colors.dividerColor = Color.parseColor("#BABABA");
            this.colors.accentColor = Color.parseColor("#44BABABA");
            this.colors.iconColor = Color.parseColor("#BAA792");
            this.colors.backgroundColor = Color.parseColor("#313638");
            this.colors.surfaceColor = this.colors.backgroundColor;
            this.colors.listBackgroundColor = Color.parseColor("#33000000");
            this.colors.shadowBackground = R.drawable.shadow_night_bg;
            this.colors.buttonSelector = R.drawable.button_selector_night_mode;
            this.colors.commonSelector = R.drawable.bg_common_selector_night_mode;
            this.colors.secondaryShade = Color.BLACK;
        } else {
            this.colors = new ThemeColors(Color.WHITE, AppConfig.defaultSecondaryColor);
        }
    }

    /**
     * With nightMode set, returns whatever enableCustomTheme last stored; otherwise the instance
     * palette.
     */
    public static ThemeColors getColors() {
        if (isNightMode()) {
            return customTheme;
        }
        return getInstance().colors;
    }

    public static void setStyle(int style) {
        getInstance().style = style;
    }

    public static void applyStyle(View view) {
        if (view == null) return;
        switch (getStyle()) {
            // Any style outside 1 to 4 falls through to case 0; for example style 7 clears the
            // filter.
            default:
            case 0:
                ViewUtils.clearGrayscaleFilter(view);
                break;
            case 1:
                ViewUtils.applyGrayscale(view);
                break;
            case 2:
                ViewUtils.invertColors(view);
                break;
            case 3:
                ViewUtils.applyInvertedGrayscale(view);
                break;
            case 4:
                ViewUtils.applySepia(view);
                break;
        }
    }

    public static void setColors(ThemeColors colors) {
        getInstance().applyColors(colors);
    }


    public static int getStyle() {
        return getInstance().style;
    }

    public static void enableCustomTheme(ThemeColors colors) {
        nightMode = true;
        customTheme = colors;
        // Both events are published, so listeners of either one refresh.
        EventBus.getInstance().publish("EVENT_THEME_SWITCH");
        EventBus.getInstance().publish("EVENT_NIGHT_MODE_SWITCH");
    }

    /**
     * customTheme is kept; the next enableCustomTheme replaces it.
     */
    public static void disableCustomTheme() {
        nightMode = false;
        EventBus.getInstance().publish("EVENT_THEME_SWITCH");
        EventBus.getInstance().publish("EVENT_NIGHT_MODE_SWITCH");
    }

    /**
     * Publishes only the theme event, not the night mode one.
     */
    private void applyColors(ThemeColors colors) {
        this.colors = colors;
        EventBus.getInstance().publish("EVENT_THEME_SWITCH");
    }

    public static boolean isNightMode() {
        return nightMode;
    }
}
