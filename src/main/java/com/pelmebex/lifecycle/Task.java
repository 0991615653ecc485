/*
 * Subclasses implement doInBackground, and onResult does nothing unless overridden. requestKey is
 * a public field that TaskRunner's two-argument methods overwrite.
 */
package com.pelmebex.lifecycle;

/**
 * Work handed to {@link TaskRunner}: doInBackground runs on a pool thread, onResult then runs on
 * the main thread with its return value. A task with a requestKey delivers nothing once
 * {@link RequestManager#isValid(Object)} is false for that key.
 */
public abstract class Task<T> {

    public Object requestKey;

    public abstract T doInBackground();

    public void onResult(T result) {
    }
}
