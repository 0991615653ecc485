/*
 * Hook that RpcHttpProxy calls with the HTTP status and either the error body or the status line
 * text.
 */
package com.z28j.rpc.listener;

import com.z28j.rpc.CloudException;

/**
 * Told of every HTTP status outside 2xx; it throws to fail the call, or returns to give no response.
 */
public interface RpcErrorListener {

    void onError(int code, String message) throws CloudException;
}
