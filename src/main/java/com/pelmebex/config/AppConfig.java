/*
 * Two colour values parsed once at class load. Being public and non-final, a change made anywhere
 * is seen by every later reader.
 */
package com.pelmebex.config;

import android.graphics.Color;

/**
 * Colours the base views and the day theme start from.
 */
public class AppConfig {
    public static int dividerColor = Color.parseColor("#E5E5E5");
    public static int defaultSecondaryColor = Color.parseColor("#6C6C6C");
}
