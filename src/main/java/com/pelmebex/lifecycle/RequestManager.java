/*
 * A one-way cancel flag: once cancelAll runs, the key never becomes valid again.
 */
package com.pelmebex.lifecycle;

/**
 * Owner key of tasks: once cancelAll() is called, the tasks keyed on it deliver nothing.
 */
public class RequestManager {

    /**
     * volatile, so a worker calling isValid sees a cancelAll made on another thread.
     */
    private volatile boolean cancelled;

    public void cancelAll() {
        cancelled = true;
    }

    /**
     * A RequestManager key is valid until its cancelAll(); any other owner object stays valid.
     */
    public static boolean isValid(Object key) {
        // For example isValid(null) and isValid(new Object()) are both true, since neither is a
        // RequestManager.
        return !(key instanceof RequestManager) || !((RequestManager) key).cancelled;
    }
}
