/*
 * A WebView that keeps its own record of load progress and of the page's touch-icon URL by
 * installing internal chrome and view clients, and that reports received titles to one
 * TitleListener. Passing null to either client setter reinstalls the internal client, and initView
 * does this at construction. Every loadUrl first registers the URL with the ad-block rules and
 * then loads it, swallowing a NullPointerException from the underlying load.
 */
package com.z28j.feel.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import com.meltera.adblock.AdBlockRules;

public class ProgressWebView extends JsWebView {

    @SuppressWarnings("unused")
    private static final String TAG = "g";

    /**
     * Starts at 100 so that getProgress reads as finished before the first onProgressChanged
     * arrives.
     */
    private int progress = 100;
    private String touchIconUrl;
    private TitleListener listener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressWebView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Works only while installed: once a caller passes a non-null client to setWebChromeClient,
     * progress, titles and touch icons stop being recorded here.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            ProgressWebView.this.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                listener.onReceivedTitle(view, title);
            }
        }

        // Has no @Override but matches the WebChromeClient method, so the framework calls it when
        // the page declares a touch icon.
        public void onReceivedTouchIconUrl(WebView view, String url,
                boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
            ProgressWebView.this.setTouchIconUrl(url);
        }

    };
    private WebViewClient viewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url,
                Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clears the previous page's icon URL at each page start, so getTouchIconUrl returns
            // null until the new page reports one.
            ProgressWebView.this.setTouchIconUrl(null);
        }

    };

    private void initView(Context context) {
        // Null selects the internal clients through the overridden setters below.
        setWebChromeClient(null);
        setWebViewClient(null);
        setVerticalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);

        // If setting the over-scroll mode throws, the error is logged and construction goes on.
        try {
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        setAlwaysDrawnWithCacheEnabled(true);
        setAnimationCacheEnabled(true);
        setDrawingCacheEnabled(true);
        setWillNotCacheDrawing(false);
        setSaveEnabled(true);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setScrollbarFadingEnabled(true);
    }

    @Override
    public int getProgress() {
        return this.progress;
    }

    @Override
    public String getTouchIconUrl() {
        return this.touchIconUrl;
    }

    @Override
    public void loadUrl(String url) {
        // The URL reaches the ad-block rules before loading, even if the load then fails.
        AdBlockRules.getInstance().addHost(url);
        try {
            super.loadUrl(url);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        AdBlockRules.getInstance().addHost(url);
        try {
            super.loadUrl(url, additionalHttpHeaders);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setListener(TitleListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTouchIconUrl(String url) {
        this.touchIconUrl = url;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client == null) {
            // Calls back into this method with a non-null client, so the second call reaches
            // super.
            setWebChromeClient(this.chromeClient);
        } else {
            super.setWebChromeClient(client);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        if (client == null) {
            setWebViewClient(this.viewClient);
        } else {
            super.setWebViewClient(client);
        }
    }

    public interface TitleListener {
        void onReceivedTitle(WebView view, String title);
    }
}
