/*
 * Callback for SyncService.renamePath. The array is passed on as invoke returned it, with no null
 * check.
 */
package com.z28j.rpc.sync.callback;

import com.z28j.rpc.RpcCallback;
import com.z28j.rpc.sync.CloudBookmark;

public abstract class CloudMoveCallback extends RpcCallback {

    /**
     * @param result the bookmarks whose path changed, as the server now keeps them
     */
    public abstract void onMoved(CloudBookmark[] result);
}
