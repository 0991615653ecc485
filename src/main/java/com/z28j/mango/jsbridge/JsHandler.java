/*
 * Each handler fixes at construction the namespace and method it answers. handle receives the
 * calling context, the WebView and the JSON arguments, and returns the JSON reply.
 */
package com.z28j.mango.jsbridge;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A native function a page calls as namespace.method(args) through the JS bridge; args and the
 * answer are JSON objects.
 */
public abstract class JsHandler {
    public final String namespace;
    public final String method;

    public JsHandler(String namespace, String method) {
        this.namespace = namespace;
        this.method = method;
    }

    public abstract JSONObject handle(Context context, WebView webView, JSONObject args);
}
