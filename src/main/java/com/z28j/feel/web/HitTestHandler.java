/*
 * Takes a message whose Bundle carries the touched link, image source, title and raw screen
 * coordinates, pairs it with the RefreshWebView's current hit-test result, and passes both back to
 * that same view.
 */
package com.z28j.feel.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

public class HitTestHandler extends Handler {
    private RefreshWebView callback;

    public HitTestHandler(RefreshWebView mixWebView) {
        callback = mixWebView;
    }

    /**
     * 触摸监听
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (callback == null) {
            return;
        }
        Bundle data = msg.getData();
        String url = data.getString("url");
        String img = data.getString("src");
        String text = data.getString("title");
        float x = data.getFloat("rawX");
        float y = data.getFloat("rawY");

        // A null hit-test result drops the message, so notifyHitTest always gets a non-null
        // result.
        WebView.HitTestResult webViewData = callback.getHitTestResult();
        if (webViewData == null) {
            return;
        }
        callback.notifyHitTest(webViewData, url, img, text, x, y);
    }
}
