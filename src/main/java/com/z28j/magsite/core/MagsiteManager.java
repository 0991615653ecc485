/*
 * Sends magsite URLs to the open listener, finding the center through MagsiteCenters, and passes
 * block checks through to it. handleUrl matches nothing until init has run and a listener is set,
 * so before that every URL is left to the caller.
 */
package com.z28j.magsite.core;

import com.z28j.mango.util.UrlUtils;

/**
 * Opens the addresses of magsites in their own page (through the open listener) instead of a tab,
 * and tells which sites are blocked.
 */
public class MagsiteManager {
    public interface OpenListener {
        void onOpen(String url);
    }

    private static final MagsiteManager instance = new MagsiteManager();
    private OpenListener openListener;
    private boolean initialized = false;

    public static MagsiteManager getInstance() {
        return instance;
    }

    public void setOpenListener(OpenListener openListener) {
        this.openListener = openListener;
    }

    public void init() {
        initialized = true;
    }

    /**
     * True when the URL is a magsite's and its page was opened.
     */
    public boolean handleUrl(String url) {
        // Before init, the centers are not consulted at all.
        MagsiteCenters.Center center = initialized ? MagsiteCenters.getInstance().find(url) : null;
        if (center == null || openListener == null) {
            return false;
        }
        // A web URL on the center's host opens as typed. A "magsite:name" address is not a web
        // URL, so the center's own url opens instead.
        openListener.onOpen(UrlUtils.isWebUrl(url) ? url : center.url);
        return true;
    }

    public boolean isBlocked(String url) {
        return MagsiteCenters.getInstance().isBlocked(url);
    }
}
