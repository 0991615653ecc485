/*
 * Callback for SyncService.updateBookmark; onSuccess receives the bookmark as the server returned
 * it, on the main thread.
 */
package com.z28j.rpc.sync.callback;

import com.z28j.rpc.RpcCallback;
import com.z28j.rpc.sync.CloudBookmark;

public abstract class CloudAddCallback extends RpcCallback {

    public abstract void onSuccess(CloudBookmark bookmark);
}
