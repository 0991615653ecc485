/*
 * Declares both script-callable calls with empty bodies, so a subclass answers only the calls it
 * overrides, and any call without an override does nothing.
 */
package com.z28j.feel.js;

import android.webkit.JavascriptInterface;

/**
 * The reader page's script bridge ("SQReader"); each reader view overrides the calls it answers.
 */
public class ReaderJsInterface {

    @JavascriptInterface
    public void onBottomButtonClick() {
    }

    @JavascriptInterface
    public void onNextPageLoaded(boolean delay) {
    }
}
