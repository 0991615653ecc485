/*
 * Exposes requestFullScreen to page JavaScript through @JavascriptInterface; each call only logs a
 * debug message.
 */
package com.z28j.feel.js;

import android.webkit.JavascriptInterface;

import com.z28j.mango.util.ToastUtils;

public class MagicApiInterafce {

    @JavascriptInterface
    public void requestFullScreen(String json) {
        ToastUtils.logDebug("requestFullScreen");
    }
}
