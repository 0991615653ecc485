/*
 * Sets or clears a dark-icon bit that is found by reflection in the window's LayoutParams, then
 * writes the LayoutParams back to the window. initStatusBar also lets the window draw the system
 * bar backgrounds. updateStatusBar can be called again later to switch the icons.
 */
package com.z28j.mango.util;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Status bar icons on Flyme, which reads its own dark-icon bit in WindowManager.LayoutParams
 * (meizuFlags) instead of the system UI flags.
 */
public class StatusBarUtils {
    public static void initStatusBar(Window window, boolean darkIcons) {
        // This flag lets the window draw behind the system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        updateStatusBar(window, darkIcons);
    }

    /**
     * Does nothing on a system without the Flyme fields.
     */
    public static void updateStatusBar(Window window, boolean darkIcons) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The mask is a static field, so it is read with a null instance.
            int bit = darkFlag.getInt(null);
            int flags = meizuFlags.getInt(lp);
            // Only this bit changes; the other bits in the field keep their values.
            meizuFlags.setInt(lp, darkIcons ? flags | bit : flags & ~bit);
            // Changes to the LayoutParams object take effect only after they are written back with
            // setAttributes.
            window.setAttributes(lp);
        } catch (Throwable ignored) {
        }
    }
}
