/*
 * Outcome pair for an RPC with no payload: success, or a numeric code with a message.
 */
package com.z28j.rpc.listener;

public interface RpcListener {

    void onSuccess();

    void onError(int code, String message);
}
