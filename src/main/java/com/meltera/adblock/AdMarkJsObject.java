/*
 * Bridge handed to page JavaScript. Both annotated methods are callable from script and pass their
 * arguments unchanged to the listener given at construction. They run on a WebView background
 * thread, not the main thread, so the listener must move any UI work itself.
 */
package com.meltera.adblock;

import android.webkit.JavascriptInterface;

/**
 * 标记广告的JS接口，页面中以AdMarker调用
 */
public class AdMarkJsObject {

    private AdMarkListener listener;

    public AdMarkJsObject(AdMarkListener listener) {
        this.listener = listener;
    }

    /**
     * 标记脚本选中了一个节点，边界是相对页面宽度的比例
     */
    @JavascriptInterface
    public void onAdMark(String mark, float left, float top, float right, float bottom) {
        listener.onAdMark(mark, left, top, right, bottom);
    }

    /**
     * 去广告脚本隐藏了count个选择器为mark的节点
     */
    @JavascriptInterface
    public void onAdMarkRecord(String mark, int count) {
        listener.onAdMarkRecord(mark, count);
    }

    public interface AdMarkListener {
        void onAdMark(String mark, float left, float top, float right, float bottom);

        void onAdMarkRecord(String mark, int count);
    }
}
