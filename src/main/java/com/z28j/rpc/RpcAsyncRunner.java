/*
 * Adapts TaskRunner to the TaskExecutor interface that RpcClient uses. post runs work in a Task's
 * doInBackground, and runNow runs it from a TaskCallback's onResult, which RpcClient.runOnMain
 * uses to hand results back.
 */
package com.z28j.rpc;

import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskCallback;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.feel.executor.TaskExecutor;

public class RpcAsyncRunner extends TaskExecutor {

    /**
     * Runs the runnable inside the task's doInBackground step.
     */
    @Override
    public void post(final Runnable runnable) {
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                runnable.run();
                return null;
            }
        });
    }

    @Override
    public void runNow(final Runnable runnable) {
        TaskRunner.execute(null, new TaskCallback(null) {
            @Override
            public void onResult(Object obj) {
                runnable.run();
            }
        });
    }
}
