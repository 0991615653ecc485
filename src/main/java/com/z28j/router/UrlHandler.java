/*
 * Base for a handler of one kind of app address. Subclasses supply getName and open, and callers
 * use only the final name and handle, which just forward to them.
 */
package com.z28j.router;

import android.content.Context;

import java.util.Map;

/**
 * Opens the app's own addresses, feel://NAME/PATH?key=value, for the NAME it gives.
 */
public abstract class UrlHandler {
    /**
     * The address scheme; nothing in this class checks it against a url.
     */
    public static final String SCHEME = "feel";

    protected abstract String getName();

    protected abstract void open(Context context, String url, String title, Map<String, String> params);

    public final String name() {
        return getName();
    }

    public final void handle(Context context, String url, String title, Map<String, String> params) {
        open(context, url, title, params);
    }
}
