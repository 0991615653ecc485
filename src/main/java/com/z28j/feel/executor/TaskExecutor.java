/*
 * Abstract executor whose subclasses define post; runNow runs the task inline on the caller's
 * thread.
 */
package com.z28j.feel.executor;

public abstract class TaskExecutor {

    public abstract void post(Runnable r);

    public void runNow(Runnable r) {
        r.run();
    }

}
