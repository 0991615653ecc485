/*
 * doInBackground returns null, so onResult always receives null. TaskRunner.post replaces the key
 * given to the constructor.
 */
package com.pelmebex.lifecycle;

/**
 * A task with nothing to do in the background: only onResult runs, on the main thread.
 */
public class TaskCallback extends Task<Object> {

    public TaskCallback(Object requestKey) {
        this.requestKey = requestKey;
    }

    @Override
    public Object doInBackground() {
        return null;
    }
}
