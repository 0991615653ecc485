/*
 * Supplies the fixed theme choices. getDefaultTheme gives a dark ThemeColors that ThemeFragment
 * installs when night mode is switched on. getThemeList gives the ten ThemeInfo entries shown in
 * the theme grid. The dark preset is built once and shared, so edits to the returned object affect
 * every caller, while the list is rebuilt on every call.
 */
package com.z28j.theme;

import android.graphics.Color;

import com.garralia.feel.R;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

public class ThemePresets {

    /**
     * Built on first use by getDefaultTheme and then returned as the same object every time.
     */
    private static ThemeColors cachedTheme;

    public static ThemeColors getDefaultTheme() {
        if (cachedTheme == null) {
            cachedTheme = new ThemeColors(Color.parseColor("#2B2B2B"), Color.parseColor("#BABABA"));
            cachedTheme.currentTextColor = Color.parseColor("#BABABA");
            cachedTheme.dividerColor = Color.parseColor("#BABABA");
            // Eight-digit strings such as #44BABABA carry an alpha byte first, so this colour and
            // the list background below are translucent.
            cachedTheme.accentColor = Color.parseColor("#44BABABA");
            cachedTheme.iconColor = Color.parseColor("#BAA792");
            cachedTheme.backgroundColor = Color.parseColor("#313638");
            cachedTheme.surfaceColor = cachedTheme.backgroundColor;
            cachedTheme.listBackgroundColor = Color.parseColor("#33000000");
            cachedTheme.shadowBackground = R.drawable.bt;
            cachedTheme.buttonSelector = R.drawable.ac;
            cachedTheme.commonSelector = R.drawable.i;
            cachedTheme.secondaryShade = 0xFF000000;
        }
        return cachedTheme;
    }

    public static List<ThemeInfo> getThemeList() {
        // A new list on every call, so changes callers make to entries, such as to selected, do
        // not carry over.
        List<ThemeInfo> themeList = new ArrayList<>();
        // Each entry receives themeList.size() + 1, read before it is added, so the values run
        // from 1 to 10 in order.
        themeList.add(new ThemeInfo("default", "深灰", "#6B7A99", themeList.size() + 1));
        themeList.add(new ThemeInfo("default", "蔚紫", "#728AC6", themeList.size() + 1));
        themeList.add(new ThemeInfo("default", "姹紫", "#947DCD", themeList.size() + 1));
        themeList.add(new ThemeInfo("default", "嫣红", "#FE7B9A", themeList.size() + 1));
        themeList.add(new ThemeInfo("default", "大红", "#E65051", themeList.size() + 1));
        themeList.add(new ThemeInfo("default", "墨绿", "#0AA284", themeList.size() + 1));
        themeList.add(new ThemeInfo("default", "香蓝", "#3074C1", themeList.size() + 1));
        themeList.add(new ThemeInfo("default", "咖啡", "#A78584", themeList.size() + 1));
        themeList.add(new ThemeInfo("default", "嘿黑", "#393A3F", themeList.size() + 1));
        // Only this entry uses the five-argument constructor with a second colour, and it is the
        // only one marked selected, so the list always starts with the white theme checked.
        ThemeInfo currentTheme = new ThemeInfo("default", "纯白", "#FFFFFF", "#6C6C6C", themeList.size() + 1);
        currentTheme.selected = true;
        themeList.add(currentTheme);
        return themeList;
    }

}
