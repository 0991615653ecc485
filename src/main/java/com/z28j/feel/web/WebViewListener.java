/*
 * Base type for web view event callbacks, with one method per event and an empty body for each. A
 * subclass overrides only the events it needs, and its super calls are no-ops.
 * CompositeWebViewListener forwards every one of these methods to its registered instances, and
 * SingleWebFragment subclasses this type anonymously.
 */
package com.z28j.feel.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.Map;

import com.z28j.feel.video.Record;

/**
 * Abstract even though it has no abstract methods, so it cannot be created directly. An anonymous
 * subclass with an empty body is enough to get a listener that ignores every event.
 */
public abstract class WebViewListener {

    public void onPause() {
    }

    public void onReceivedTitle(String title) {
    }

    public void onPageStarted(String url, Bitmap favicon, String userAgent) {
    }

    public void onTitleReceived(String title) {
    }

    public void onFavicon(Bitmap iconBitmap) {
    }

    public void onTouch(MotionEvent event) {
    }

    public void onTitleChanged(String title) {
    }

    public void onPageFinished(String url, String title) {
    }

    public void onDownloadRequested(String url, String suggestedFilename) {
    }

    public void onClose() {
    }

    public void onHistoryUpdated(String history, boolean normalLoad, boolean reloaded) {
    }

    public void onRedirect(String url) {
    }

    public void onUrlChanged(String url) {
    }

    public void onLoadingChanged(boolean loading) {
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    public void onResourcesUpdated(Map<String, Record> recordMap) {
    }

    public void onProgress(int progress) {
    }

    /**
     * The default never calls filePathCallback, so a subclass that shows a chooser has to answer
     * the callback itself.
     */
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
    }

    public void onScrollChanged(int scrollY) {
    }

    public void onMessage(String message) {
    }

    public void onCustomEvent(String event) {
    }

    public void onExternalLink(String url) {
    }

    public void onScroll(int dx) {
    }

    public void onReady() {
    }

    public void onUserAction(String action) {
    }

    public void onResume() {
    }
}
