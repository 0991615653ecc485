/*
 * Shared values: a delay that online config overwrites, and two fixed RGB colours.
 */
package com.garralia.feel;

import android.graphics.Color;

public class Palette {

    public static long delayMillis = 100;
    public static final int colorSlate = Color.rgb(116, 145, 168);
    public static final int colorNavy = Color.rgb(56, 75, 108);
}
