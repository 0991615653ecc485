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

/**
 * WebView that records load progress and the touch icon URL itself. When given a null client, it
 * installs its own.
 */
public class ProgressWebView extends JsWebView {

    @SuppressWarnings("unused")
    private static final String TAG = "g";

    /**
     * This is 100 until the first onProgressChanged arrives, so it reads as "not loading" before
     * any load.
     */
    private int progress = 100;
    private String touchIconUrl;
    private TitleListener listener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressWebView(Context paramContext) {
        super(paramContext);
        initView(paramContext);
    }

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView paramWebView, int paramInt) {
            super.onProgressChanged(paramWebView, paramInt);
            ProgressWebView.this.setProgress(paramInt);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                listener.onReceivedTitle(view, title);
            }
        }

        public void onReceivedTouchIconUrl(WebView view, String url,
                boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
            ProgressWebView.this.setTouchIconUrl(url);
        }

    };
    private WebViewClient viewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView paramWebView, String paramString,
                Bitmap paramBitmap) {
            super.onPageStarted(paramWebView, paramString, paramBitmap);
            // Clearing the icon on each page start stops a previous page's icon from being
            // reported for the new page.
            ProgressWebView.this.setTouchIconUrl(null);
        }

    };

    private void initView(Context paramContext) {
        // Passing null installs the built-in clients through the overrides below.
        setWebChromeClient(null);
        setWebViewClient(null);
        setVerticalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);

        // Failure here is only logged, so the rest of the setup still runs.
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
    public void loadUrl(String paramString) {
        // Every load registers its URL with AdBlockRules before loading.
        AdBlockRules.getInstance().addHost(paramString);
        try {
            super.loadUrl(paramString);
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

    public void setListener(TitleListener listener2) {
        listener = listener2;
    }

    public void setProgress(int paramInt) {
        this.progress = paramInt;
    }

    public void setTouchIconUrl(String paramString) {
        this.touchIconUrl = paramString;
    }

    @Override
    public void setWebChromeClient(WebChromeClient paramWebChromeClient) {
        // null means the built-in client. A custom client replaces it, and progress, title and
        // touch icon tracking then stop.
        if (paramWebChromeClient == null) {
            setWebChromeClient(this.chromeClient);
        } else {
            super.setWebChromeClient(paramWebChromeClient);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient paramWebViewClient) {
        if (paramWebViewClient == null) {
            setWebViewClient(this.viewClient);
        } else {
            super.setWebViewClient(paramWebViewClient);
        }
    }

    public interface TitleListener {
        void onReceivedTitle(WebView view, String title);
    }
}
