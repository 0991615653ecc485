/*
 * Runs Task work off the main thread on a shared cached pool and hands each result back on the
 * main looper, where the task's onResult is called. execute wraps a task in a TaskRunnable, which
 * calls doInBackground on a pool thread and sends a TaskResult message to the MainHandler, which
 * unpacks it. Keyed tasks are checked against RequestManager before and after the work, so a task
 * whose request is no longer valid gets no result. post skips the pool and calls a callback with
 * null on the main thread.
 */
package com.pelmebex.lifecycle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a shared thread pool and delivers their results through a handler.
 */
public class TaskExecutor {

    /**
     * Static, so every TaskExecutor shares one pool; a cached pool starts threads as needed and
     * reuses idle ones.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Results are delivered on the main thread.
     */
    private MainHandler mainHandler = new MainHandler();

    public void execute(Task task) {
        // A null task is ignored and nothing is queued.
        if (task == null) return;
        executor.execute(new TaskRunnable(task));
    }

    public void post(final TaskCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The key is checked when the main thread runs this, not when post is called, so a
                // request made invalid in between gets no call.
                if (RequestManager.isValid(callback.requestKey)) {
                    callback.onResult(null);
                }
            }
        });
    }

    private class TaskRunnable implements Runnable {

        private Task task;

        public TaskRunnable(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task != null) {
                // Tasks without a key are never checked against RequestManager and always deliver
                // their result.
                if (task.requestKey == null) {
                    Object result = task.doInBackground();
                    mainHandler.sendMessage(mainHandler.obtainMessage(MainHandler.TYPE_TASK_RESULT, new TaskResult(task, result)));
                } else {
                    // a keyed task is dropped if its request is no longer valid before or after the work
                    if (!RequestManager.isValid(task.requestKey)) return;
                    Object result = task.doInBackground();
                    if (!RequestManager.isValid(task.requestKey)) return;
                    mainHandler.sendMessage(mainHandler.obtainMessage(MainHandler.TYPE_TASK_RESULT, new TaskResult(task, result)));
                }
            }
        }
    }

    private static class MainHandler extends Handler {

        private static final int TYPE_TASK_RESULT = 0x01;

        MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE_TASK_RESULT:
                    // mainHandler is private, so TaskRunnable is the only sender of this message
                    // type and obj is always a TaskResult.
                    TaskResult taskResult = (TaskResult) msg.obj;
                    taskResult.task.onResult(taskResult.result);
                    break;

            }
        }
    }

    /**
     * Pairs a task with its result so that one Message object can carry both to the main thread.
     */
    private static class TaskResult {
        Task task;
        Object result;

        public TaskResult(Task task, Object result) {
            this.task = task;
            this.result = result;
        }
    }
}
