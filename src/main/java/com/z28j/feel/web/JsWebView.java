package com.z28j.feel.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pelmebex.config.util.StringUtil;

/**
 * 提供带JS功能的WebView
 *
 */
public class JsWebView extends WebView {
    private static final String TAG = "a";

    public JsWebView(Context context) {
        super(context);
        initView(context);
    }

    public JsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
    }

    /**
     * 执行javascript
     *
     * @param jsStatement
     */
    public void evaluateScript(String jsStatement) {
        if (StringUtil.isEmpty(jsStatement)) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.evaluateJavascript(jsStatement, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        onScriptResult(value);
                    }

                    public void onScriptResult(String value) {

                    }
                });
            } else {
                this.loadUrl("javascript:" + jsStatement);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 是否已滚动到最左侧
     */
    public boolean isAtStart() {
        return getScrollX() <= 0;
    }

    /**
     * 是否已滚动到最右侧
     */
    public boolean isAtEnd() {
        return getScrollX() + getWidth() >= getContentWidth();
    }

    @Override
    public int getContentWidth() {
        return this.computeHorizontalScrollRange();
    }
}
