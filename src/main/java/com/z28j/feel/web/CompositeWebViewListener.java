/*
 * Fans one stream of web view events out to any number of registered listeners. It is itself a
 * WebViewListener, so the code that raises events holds a single object while listeners come and
 * go through addListener, removeListener and clearListeners. Each on... method reads the
 * registry's current items and calls the same method with the same arguments on each one. It adds
 * no logic of its own, except that onResume first runs the base no-op.
 */
package com.z28j.feel.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.Map;

import com.pelmebex.event.ListenerList;
import com.pelmebex.event.ObjectRegistry;
import com.z28j.feel.video.Record;

public class CompositeWebViewListener extends WebViewListener {

    /**
     * Backing store for the fan-out. Every dispatch method reads getItems() from it at call time,
     * so a listener added or removed here is seen by the next event dispatched.
     */
    private ListenerList<WebViewListener> listeners = new ObjectRegistry<WebViewListener>();

    /**
     * Drops every registered listener, so events raised afterwards reach nobody until addListener
     * is called again.
     */
    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onPause() {
        // The same loop repeats in each dispatch method: no listener can stop propagation or
        // return a value, and an exception thrown by one listener leaves the rest of the loop
        // unrun for that event.
        for (WebViewListener listener : listeners.getItems()) {
            listener.onPause();
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onReceivedTitle(title);
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon, String userAgent) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onPageStarted(url, favicon, userAgent);
        }
    }

    @Override
    public void onTitleReceived(String title) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onTitleReceived(title);
        }
    }

    @Override
    public void onFavicon(Bitmap iconBitmap) {
        // The same Bitmap instance goes to every listener, so a listener that recycles or edits it
        // changes what later listeners receive.
        for (WebViewListener listener : listeners.getItems()) {
            listener.onFavicon(iconBitmap);
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        // The MotionEvent is shared in the same way, so one listener changing it changes it for
        // the listeners after it.
        for (WebViewListener listener : listeners.getItems()) {
            listener.onTouch(event);
        }
    }

    @Override
    public void onTitleChanged(String title) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onTitleChanged(title);
        }
    }

    @Override
    public void onPageFinished(String url, String title) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onPageFinished(url, title);
        }
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onDownloadRequested(url, suggestedFilename);
        }
    }

    @Override
    public void onClose() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onClose();
        }
    }

    @Override
    public void onHistoryUpdated(String title, boolean normalLoad, boolean reloaded) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onHistoryUpdated(title, normalLoad, reloaded);
        }
    }

    @Override
    public void onRedirect(String url) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onRedirect(url);
        }
    }

    @Override
    public void onUrlChanged(String newUrl) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onUrlChanged(newUrl);
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onLoadingChanged(loading);
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onReceivedError(errorCode, description, failingUrl);
        }
    }

    @Override
    public void onResourcesUpdated(Map<String, Record> resources) {
        // The map is passed on as is to each listener, so changes one listener makes to it are
        // visible to the ones after it.
        for (WebViewListener listener : listeners.getItems()) {
            listener.onResourcesUpdated(resources);
        }
    }

    @Override
    public void onProgress(int progress) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        for (WebViewListener listener : listeners.getItems()) {
            // Every listener gets the same filePathCallback, so if more than one listener answers
            // it, onReceiveValue runs more than once.
            listener.onShowFileChooser(filePathCallback, params);
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onScrollChanged(scrollY);
        }
    }

    @Override
    public void onMessage(String message) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onMessage(message);
        }
    }

    @Override
    public void onUserAction(String action) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onUserAction(action);
        }
    }

    /**
     * 自定义事件
     */
    @Override
    public void onCustomEvent(String event) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onCustomEvent(event);
        }
    }

    /**
     * 外部链接
     */
    public void onExternalLink(String event) {
        // Lacks @Override but has the base signature, so it still overrides
        // WebViewListener.onExternalLink and is reached through a WebViewListener reference;
        // onScroll below is the same.
        for (WebViewListener listener : listeners.getItems()) {
            listener.onExternalLink(event);
        }
    }

    public void onScroll(int dx) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onScroll(dx);
        }
    }

    @Override
    public void onReady() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onReady();
        }
    }

    @Override
    public void onResume() {
        // The base onResume is empty, so this super call runs nothing before the forwarding loop.
        super.onResume();
        for (WebViewListener listener : listeners.getItems()) {
            listener.onResume();
        }
    }

    /**
     * Pair each add with a removeListener when the listener's owner goes away, or the registry
     * keeps the listener and goes on delivering events to it.
     */
    public void addListener(WebViewListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WebViewListener listener) {
        listeners.remove(listener);
    }

}
