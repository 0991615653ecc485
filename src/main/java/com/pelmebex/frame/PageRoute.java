/*
 * Wraps one page class and never changes. The constructor is package-private, so only code in this
 * package creates routes.
 */
package com.pelmebex.frame;

/**
 * A registered page class that an open-page intent names.
 */
public class PageRoute {
    private final Class<? extends PageFragment> pageClass;

    PageRoute(Class<? extends PageFragment> pageClass) {
        this.pageClass = pageClass;
    }

    public Class<? extends PageFragment> getPageClass() {
        return pageClass;
    }
}
