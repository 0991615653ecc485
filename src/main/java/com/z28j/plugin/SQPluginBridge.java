/*
 * Hands the environment string that page script passes in straight on to one EnvListener,
 * unchanged.
 */
package com.z28j.plugin;

import android.webkit.JavascriptInterface;

/**
 * 插件的JS接口，页面中以SQPlugin调用
 */
public class SQPluginBridge {

    private EnvListener listener;

    public SQPluginBridge(EnvListener listener) {
        this.listener = listener;
    }

    /**
     * 插件环境加载完成
     */
    @JavascriptInterface
    public void onEnvLoaded(String env) {
        // WebView runs JavaScript interface methods on its own background thread, so the listener
        // runs there too, not on the main thread.
        listener.onEnvLoaded(env);
    }

    public interface EnvListener {
        void onEnvLoaded(String env);
    }
}
