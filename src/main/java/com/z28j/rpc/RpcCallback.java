/*
 * Base for RPC result callbacks; onSuccess and onError forward to a listener that
 * RpcClient.bindCallback sets, and do nothing while none is set.
 */
package com.z28j.rpc;

import com.z28j.rpc.listener.RpcListener;

public abstract class RpcCallback {

    private RpcListener listener;

    protected void onSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    protected void onError(int code, String tips) {
        if (listener != null) {
            listener.onError(code, tips);
        }
    }

    protected void setListener(RpcListener listener) {
        this.listener = listener;
    }
}
