/*
 * Same items and layout as BottomBarView; only the background differs, with the theme's shadow
 * drawable replacing the plain color the parent constructor set.
 */
package com.z28j.mango.menu;

import android.content.Context;

import com.pelmebex.theme.ThemeManager;

/**
 * The bottom bar drawn as a popup menu panel, on the theme's shadow background.
 */
public class MenuView extends BottomBarView {

    public MenuView(Context context) {
        super(context);
        setBackgroundResource(ThemeManager.getColors().shadowBackground);
    }
}
