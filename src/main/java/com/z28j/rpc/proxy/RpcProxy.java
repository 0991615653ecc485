/*
 * Transport contract: given the call's domain, path prefix, command and encoded arguments, it
 * returns a reader over the encoded result.
 */
package com.z28j.rpc.proxy;

import com.z28j.rpc.CloudException;
import com.z28j.rpc.RpcTransportException;

import java.io.Reader;

public interface RpcProxy {

    /**
     * Sends one serialized call and returns the serialized result, or null when there is none.
     */
    Reader request(String domain, String pathPrefix, String cmd, byte[] body)
            throws RpcTransportException, CloudException;
}
