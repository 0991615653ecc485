/*
 * Checked exception that carries a numeric code along with its message; getErrorCode returns the
 * code unchanged.
 */
package com.z28j.rpc;

/**
 * An error the RPC server answered with, or a failure to build or read a call; code 0 is local.
 */
public class CloudException extends Exception {

    private int errorCode;

    public CloudException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
