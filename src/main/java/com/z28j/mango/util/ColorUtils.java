/*
 * Works on ARGB color integers through Color's channel accessors. It scales alpha, parses color
 * strings, formats colors as #AARRGGBB, estimates brightness and darkens colors.
 */
package com.z28j.mango.util;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * This utility class is for color.
 */
public class ColorUtils {
    public static int withAlpha(int color, float alpha) {
        // The existing alpha is scaled, not a fixed 255. A factor of 0.5 turns 0xFF into 127
        // (127.5 truncated) and 0x80 into 64.
        return Color.argb((int) (alpha * Color.alpha(color)),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    public static int parseColor(String color) {
        // Null, empty and unparseable strings all yield 0, which is fully transparent black, so
        // callers cannot tell them from a parsed "#00000000".
        if (!TextUtils.isEmpty(color)) {
            int c = 0;
            try {
                c = Color.parseColor(color);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return c;
        }
        return 0;
    }

    /**
     * Get the HEX format color.
     * <br>
     * It sorts the color by '#AARRGGBB` format.
     *
     * @param color the color integer
     * @return the HEX format color
     */
    public static String toHexString(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        StringBuilder sb = new StringBuilder();
        String aa = Integer.toHexString(a);
        String rr = Integer.toHexString(r);
        String gg = Integer.toHexString(g);
        String bb = Integer.toHexString(b);

        // Padding keeps each channel at two digits: a channel of 10 becomes "a", then "0a", then
        // "0A".
        if (aa.length() == 1) {
            aa = "0" + aa;
        }
        if (rr.length() == 1) {
            rr = "0" + rr;
        }
        if (gg.length() == 1) {
            gg = "0" + gg;
        }
        if (bb.length() == 1) {
            bb = "0" + bb;
        }

        aa = aa.toUpperCase();
        rr = rr.toUpperCase();
        gg = gg.toUpperCase();
        bb = bb.toUpperCase();

        sb.append("#").append(aa).append(rr).append(gg).append(bb);
        return sb.toString();
    }

    public static int luminance(int color) {
        int b = Color.blue(color);
        int g = Color.green(color);
        int r = Color.red(color);
        // The weights 38, 75 and 15 sum to 128, so shifting right by 7 divides by 128 and keeps
        // the result in 0..255. White gives (255*128)>>7 = 255, and pure red gives 9690>>7 = 75.
        return (r * 38 + g * 75 + b * 15) >> 7;
    }

    public static boolean isLightColor(int color) {
        // Only very bright colors count. A gray of 230 has luminance 230 and passes, while a gray
        // of 220 does not.
        return luminance(color) > 225;
    }

    public static int darken(int color) {
        float fraction = 0.6f;
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Each channel drops to 60% with truncation, so 200 becomes 120. Color.rgb sets alpha to
        // 255, so any transparency in the input is lost.
        return Color.rgb((int) (r * fraction), (int) (g * fraction), (int) (b * fraction));
    }
}
