/*
 * Shows one web page inside the app's page frame. createContentView builds the web view,
 * onContentReady then loads the address from the saved arguments, and back presses walk the view's
 * history before the page is left. onDestroy releases the view. The other methods use webView
 * without a null check, so createContentView must run before any of them.
 */
package com.z28j.feel.magsite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmebex.frame.PageFragment;
import com.z28j.feel.web.JsWebView;

/**
 * A magsite page, opened through the page router with the magsite's address in the "magsite"
 * argument; it shows the page in its own web view, titled with the page's title.
 */
public class MagsiteFragment extends PageFragment {
    private JsWebView webView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new JsWebView(getSafeActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view rather than handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText(title);
            }
        });
        return webView;
    }

    @Override
    protected String getPageName() {
        return "MagsiteFragment";
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        Bundle args = getSavedArgs();
        // With no arguments or no magsite value, nothing is loaded and the view stays blank.
        if (args != null && args.getString("magsite") != null) {
            webView.loadUrl(args.getString("magsite"));
        }
    }

    @Override
    protected boolean interceptBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.interceptBack();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
