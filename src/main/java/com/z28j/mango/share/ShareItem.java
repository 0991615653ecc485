/*
 * Holds one share cell: its kind, an optional icon tint, the app target and, in text, the icon URL
 * the adapters load.
 */
package com.z28j.mango.share;

import com.z28j.mango.util.AppUtils;

public class ShareItem {
    // 0: share to app, 1: more, 2: copy text, 3: qr code, 4: copy link
    public int kind = 0;
    /**
     * Zero means no tint; only non-zero values are applied.
     */
    public int color = 0;
    public AppUtils.AppInfo target;
    public String text;
    public String tag;

    public ShareItem(int kind, AppUtils.AppInfo target, String text) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    public ShareItem(int kind, AppUtils.AppInfo target, String text, int color) {
        this(kind, target, text);
        this.color = color;
    }
}
