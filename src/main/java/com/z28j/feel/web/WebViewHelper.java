/*
 * Keeps a BrowserView tab; all other behavior comes from RefreshWebView.WebVideoListener.
 */
package com.z28j.feel.web;

public class WebViewHelper extends RefreshWebView.WebVideoListener {
    BrowserView tab;

    public WebViewHelper(BrowserView Tab) {
        super();
        this.tab = Tab;
    }
}
