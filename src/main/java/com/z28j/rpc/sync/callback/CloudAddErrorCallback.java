/*
 * Callback for SyncService.addBookmark. Success and transport failure arrive on the main thread;
 * server errors go through the RpcCallback base.
 */
package com.z28j.rpc.sync.callback;

import com.z28j.rpc.RpcCallback;
import com.z28j.rpc.sync.CloudBookmark;

/**
 * An add that also hears of transport failures (no answer from the server) through onFailure.
 */
public abstract class CloudAddErrorCallback extends RpcCallback {

    public abstract void onSuccess(CloudBookmark bookmark);

    /**
     * Called only through notifyFailure, after the request could not reach the server.
     */
    protected abstract void onFailure();

    /**
     * SyncService's way in to the protected onFailure.
     */
    public void notifyFailure() {
        onFailure();
    }
}
