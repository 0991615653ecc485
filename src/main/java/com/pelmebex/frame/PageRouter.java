/*
 * Keeps a static map from class name to page class, filled by register and read by parse, both
 * synchronized on the class. Keys come from getName, so an intent must carry the exact fully
 * qualified name. Registering a class again only overwrites its entry, and nothing is ever
 * removed.
 */
package com.pelmebex.frame;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The pages an open-page intent (PageLauncher.buildIntent) may open. Only registered classes are
 * opened, so another app's intent cannot instantiate an arbitrary class.
 */
public class PageRouter {
    private static final Map<String, Class<? extends PageFragment>> pages = new HashMap<String, Class<? extends PageFragment>>();

    public static synchronized void register(Class<? extends PageFragment> pageClass) {
        pages.put(pageClass.getName(), pageClass);
    }

    /**
     * Null when the intent names no page in KEY_SUB_PAGE or names one that was not registered.
     */
    public static synchronized PageRoute parse(Intent intent) {
        String name = intent.getStringExtra("KEY_SUB_PAGE");
        // A missing extra or an unregistered name both leave pageClass null, and then no route is
        // built.
        Class<? extends PageFragment> pageClass = name == null ? null : pages.get(name);
        return pageClass == null ? null : new PageRoute(pageClass);
    }
}
