/*
 * Static front for one lazily created TaskExecutor shared by the whole process. execute and post
 * call bind(null) first, so the executor exists even when no activity has bound. bind is
 * synchronized, so concurrent first calls still create a single executor. The two-argument forms
 * set the task's requestKey before handing it over, replacing any key already there.
 */
package com.pelmebex.lifecycle;

import android.app.Activity;

/**
 * Runs tasks on the shared {@link TaskExecutor}.
 */
public class TaskRunner {

    private static TaskExecutor executor;

    /**
     * Called by each activity before its fragments are made, so the executor exists before the
     * first page runs a task.
     */
    public static synchronized void bind(Activity activity) {
        // The activity argument is not used; only the first call creates the executor.
        if (executor == null) {
            executor = new TaskExecutor();
        }
    }

    public static void execute(Task task) {
        bind(null);
        executor.execute(task);
    }

    /**
     * The task delivers nothing once requestKey is no longer valid (see RequestManager).
     */
    public static void execute(Object requestKey, Task task) {
        task.requestKey = requestKey;
        execute(task);
    }

    /**
     * Only the callback's onResult runs, on the main thread, after the callbacks posted before it;
     * it does not run once requestKey is no longer valid.
     */
    public static void post(Object requestKey, TaskCallback callback) {
        callback.requestKey = requestKey;
        bind(null);
        executor.post(callback);
    }
}
