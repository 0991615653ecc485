/*
 * Checked, field-less exception that RpcClient.invoke rethrows unchanged from the proxy.
 */
package com.z28j.rpc;

public class RpcTransportException extends Exception {
}
