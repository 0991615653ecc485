/*
 * Keeps one handler per name and sends URLs of UrlHandler.SCHEME to the handler named by the URL's
 * host. handleUrl parses, looks up, gathers query parameters and calls handle with the owning
 * activity. isForbidden uses the same lookup, so handlers must be registered before any URL
 * arrives.
 */
package com.z28j.handler;

import android.app.Activity;
import android.net.Uri;

import com.z28j.router.UrlHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The URL handlers of an activity: an address of the app's scheme goes to the handler its host
 * names instead of a web view.
 */
public class HandlerRegistry {
    private final Activity activity;
    private final Map<String, UrlHandler> handlers = new HashMap<String, UrlHandler>();

    public HandlerRegistry(Activity activity) {
        this.activity = activity;
    }

    /**
     * The class needs an accessible no-argument constructor. One that fails to build is printed
     * and skipped, and a repeated name replaces the earlier handler.
     */
    public void register(Class<? extends UrlHandler> handlerClass) {
        try {
            UrlHandler handler = handlerClass.newInstance();
            handlers.put(handler.name(), handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UrlHandler find(Uri uri) {
        // The scheme compares without case; the host must match a registered name exactly.
        return UrlHandler.SCHEME.equalsIgnoreCase(uri.getScheme()) ? handlers.get(uri.getHost()) : null;
    }

    /**
     * True when a handler opened the URL; the query parameters are its params, "title" its title.
     */
    public boolean handleUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        UrlHandler handler = find(uri);
        if (handler == null) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Opaque URIs have no query to read and would throw, so they keep empty params.
        if (uri.isHierarchical()) {
            // For a repeated key the first value wins: ?title=A&title=B gives A.
            for (String key : uri.getQueryParameterNames()) {
                params.put(key, uri.getQueryParameter(key));
            }
        }
        handler.handle(activity, url, params.get("title"), params);
        return true;
    }

    /**
     * A link followed inside a page.
     */
    public boolean interceptUrl(String url) {
        return handleUrl(url);
    }

    /**
     * An address of the app's scheme that no handler takes: no web view can load it.
     */
    public boolean isForbidden(String url) {
        // Null gives false. The result is true only for the app's scheme with an unregistered
        // host; other schemes give false.
        return url != null && find(Uri.parse(url.trim())) == null
                && UrlHandler.SCHEME.equalsIgnoreCase(Uri.parse(url.trim()).getScheme());
    }
}
