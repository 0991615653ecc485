/*
 * Subclasses supply getDomain and getPathPrefix and build typed calls on invoke, which runs on the
 * calling thread and throws on failure. Their async variants wrap invoke in a Runnable passed to
 * runAsync and attach the shared RpcListener with bindCallback. They then deliver a result
 * runnable or an errorTask runnable through runOnMain. Both executor helpers ignore a null
 * Runnable, and successTask and errorTask return null for a null callback, so a missing callback
 * means nothing is delivered.
 */
package com.z28j.rpc;

import com.z28j.feel.executor.TaskExecutor;
import com.z28j.rpc.listener.RpcListener;
import com.z28j.rpc.proxy.RpcProxy;
import com.z28j.rpc.serializer.RpcSerializer;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * This is a rpc client, which will get a request from the UI/main thread,
 * then serialize the request, invoke the rpc server (by httpProxy or
 * others), get response data and deserialize it and then return to the
 * UI/main thread.
 */
public class RpcClient {

    public static boolean enabled = false;

    private RpcSerializer serializer;

    private RpcProxy proxy;

    private TaskExecutor executor;

    private RpcListener callback;

    public RpcClient(RpcSerializer serializer, RpcProxy proxy,
                     TaskExecutor executor, RpcListener callback) {
        this.serializer = serializer;
        this.proxy = proxy;
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * execute
     *
     * @throws RpcTransportException
     * @throws CloudException
     */
    public <T> T invoke(String cmd, Object args, Type returnType)
            throws RpcTransportException, CloudException {
        // Services built with null dependencies, as RpcManager does before init, fail here with
        // code 0.
        if (serializer == null || proxy == null) {
            throw new CloudException(0, "no valid rpcSerializer/rpcProxy!");
        }

        byte[] requestData = serializer.serialize(args);
        if (requestData == null) {
            throw new CloudException(0, "serialize request error!");
        }

        Reader responseData;
        try {
            responseData = proxy.request(getDomain(), getPathPrefix(), cmd, requestData);
        } catch (RpcTransportException e) {
            throw e;
        } catch (CloudException e) {
            throw e;
        } catch (Exception e) {
            throw new CloudException(0, "requestProxy error!");
        }
        // An empty response yields null rather than an exception, so callers must handle a null
        // result.
        if (responseData == null) {
            return null;
        }

        // The cast to T is unchecked, so a mismatch between T and returnType only surfaces as a
        // ClassCastException where the caller uses the value.
        return (T) serializer.deserialize(responseData, returnType);
    }

    protected Runnable successTask(final RpcCallback callback) {
        if (callback == null) {
            return null;
        }
        return new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        };
    }

    protected Runnable errorTask(final RpcCallback callback, final Exception ex) {
        if (callback == null) {
            return null;
        }
        return new Runnable() {
            @Override
            public void run() {
                // CloudException reaches onError with its own code; other exceptions reach it
                // with code 0.
                if (ex instanceof CloudException) {
                    callback.onError(((CloudException) ex).getErrorCode(), ex.getMessage());
                } else if (ex != null) {
                    callback.onError(0, ex.getMessage());
                }
            }
        };
    }

    protected void runAsync(final Runnable command) {
        if (command == null) {
            return;
        }
        executor.post(command);
    }

    /**
     * @return ex: "rpc.account"
     */
    public String getDomain() {
        return "domain";
    }

    /**
     * @return ex: "AccountService"
     */
    public String getPathPrefix() {
        return "rpc";
    }

    protected void bindCallback(RpcCallback callback) {
        if (callback != null) {
            callback.setListener(this.callback);
        }
    }

    protected void runOnMain(final Runnable command) {
        if (command == null) {
            return;
        }
        executor.runNow(command);
    }

}
