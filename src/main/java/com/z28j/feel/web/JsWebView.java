/*
 * A WebView that runs JavaScript and hands the results to registered JsHandler objects. evaluate
 * calls a function source with one string argument and passes the returned JSON object to every
 * handler; evaluateScript runs a statement and throws its result away. The ViewGroup constructor
 * turns the view into a hidden, zero-size script runner with JavaScript enabled. The scroll
 * helpers compare the horizontal scroll position against the scroll range.
 */
package com.z28j.feel.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pelmebex.config.util.StringUtil;
import com.z28j.mango.jsbridge.JsHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供带JS功能的WebView
 *
 */
public class JsWebView extends WebView {
    private static final String TAG = "a";

    /**
     * Handlers run in the order they were added. Duplicates are kept, and removeHandler drops only
     * the first match.
     */
    private List<JsHandler> handlers = new ArrayList<JsHandler>();

    public JsWebView(Context context) {
        super(context);
        initView(context);
    }

    public JsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 隐藏的脚本视图，挂在parent下
     */
    public JsWebView(ViewGroup parent, Context context) {
        // addView with width and height 0 gives the view zero-size layout params, and GONE also
        // keeps it out of layout.
        this(context);
        getSettings().setJavaScriptEnabled(true);
        setVisibility(GONE);
        parent.addView(this, 0, 0);
    }

    private void initView(Context context) {
    }

    public void addHandler(JsHandler handler) {
        handlers.add(handler);
    }

    public void removeHandler(JsHandler handler) {
        handlers.remove(handler);
    }

    /**
     * 以param为参数执行函数func，其返回的JSON对象交给各handler（不是对象时为null）
     */
    public void evaluate(String func, String param) {
        if (StringUtil.isEmpty(func)) {
            return;
        }
        // Builds a call that runs at once, with the parameter JSON-quoted. Example: func
        // function(p){return {v:p}} with param x produces (function(p){return {v:p}})("x");.
        evaluateJavascript("(" + func + ")(" + JSONObject.quote(param) + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The result arrives as JSON text. Anything that is not a JSON object, including
                // null, fails to parse, and the handlers then receive null.
                JSONObject args = null;
                try {
                    args = new JSONObject(value);
                } catch (Throwable ignored) {
                }
                // Iterates over a copy, so a handler can add or remove handlers during the
                // callback.
                for (JsHandler handler : new ArrayList<JsHandler>(handlers)) {
                    handler.handle(getContext(), JsWebView.this, args);
                }
            }
        });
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
            // evaluateJavascript needs KitKat. Older versions run the statement as a javascript:
            // URL with no result, and any exception is swallowed.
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
        // Example: scrollX 600, width 400 and range 1000 give 1000 >= 1000, so the result is true.
        return getScrollX() + getWidth() >= getContentWidth();
    }

    @Override
    public int getContentWidth() {
        // Content width is taken as the horizontal scroll range, which is the value isAtEnd
        // compares against.
        return this.computeHorizontalScrollRange();
    }
}
