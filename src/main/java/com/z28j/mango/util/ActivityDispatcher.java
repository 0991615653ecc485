/*
 * Forwards a permission request to the current activity, running it in the onResult of a callback
 * given to TaskRunner with a null task. Only a BaseActivity receives the request; with any other
 * activity, or none, it is dropped and the callback is never called.
 */
package com.z28j.mango.util;

import android.app.Activity;

import com.pelmebex.base.BaseActivity;
import com.pelmebex.lifecycle.TaskCallback;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.permission.PermissionCallback;

public class ActivityDispatcher {
    public static void notifyActivity(final String key, final PermissionCallback callback, final boolean immediate) {
        TaskRunner.execute(null, new TaskCallback(null) {
            @Override
            public void onResult(Object result) {
                super.onResult(result);
                Activity activity = AppState.getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).requestPermission(key, callback, immediate);
                }
            }
        });
    }

    /**
     * Defaults immediate to false.
     */
    public static void notifyActivity(final String key, final PermissionCallback callback) {
        notifyActivity(key, callback, false);
    }
}
