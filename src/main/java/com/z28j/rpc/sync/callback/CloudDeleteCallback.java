/*
 * Callback for SyncService.deleteBookmark; onDeleted gets -1 when the server sent no result.
 */
package com.z28j.rpc.sync.callback;

import com.z28j.rpc.RpcCallback;

public abstract class CloudDeleteCallback extends RpcCallback {

    /**
     * @param rpcId the server's result code, 0 when the rows are deleted
     */
    public abstract void onDeleted(int rpcId);
}
