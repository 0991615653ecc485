/*
 * Client for the "rpc.sync" cloud bookmark calls, built on RpcClient's invoke, runAsync and
 * runOnMain. fetchBookmarks and addBookmarkSync block and throw. Every other method goes through
 * invokeAsync: on the executor it binds the callback, invokes, and turns the result into one
 * Runnable posted to the main thread. A Delivery adapts each callback's own success method. Only
 * addBookmark overrides fail, so it is the one call that hears of transport failures; the others
 * drop them silently.
 */
package com.z28j.rpc.sync;

import com.z28j.feel.executor.TaskExecutor;
import com.z28j.rpc.CloudException;
import com.z28j.rpc.RpcCallback;
import com.z28j.rpc.RpcClient;
import com.z28j.rpc.RpcTransportException;
import com.z28j.rpc.listener.RpcListener;
import com.z28j.rpc.proxy.RpcProxy;
import com.z28j.rpc.serializer.RpcSerializer;
import com.z28j.rpc.sync.callback.CloudAddCallback;
import com.z28j.rpc.sync.callback.CloudAddErrorCallback;
import com.z28j.rpc.sync.callback.CloudDeleteByPathCallback;
import com.z28j.rpc.sync.callback.CloudDeleteCallback;
import com.z28j.rpc.sync.callback.CloudDeleteCallbackIds;
import com.z28j.rpc.sync.callback.CloudMoveCallback;
import com.z28j.rpc.sync.callback.CloudUpdateCallback;

import java.lang.reflect.Type;

/**
 * The signed-in user's cloud bookmarks. The async calls run on the executor and answer on the
 * main thread; a server error reaches the callback's onError.
 */
public class SyncService extends RpcClient {

    public SyncService(RpcSerializer rpcSerializer,
                       RpcProxy rpcProxy,
                       TaskExecutor runner,
                       RpcListener rpcListener) {
        super(rpcSerializer, rpcProxy, runner, rpcListener);
    }

    @Override
    public String getDomain() {
        // Domain and prefix form the request path /rpc.sync/SyncService/<cmd>.
        return "rpc.sync";
    }

    @Override
    public String getPathPrefix() {
        return "SyncService";
    }

    public CloudBookmark[] fetchBookmarks() throws RpcTransportException, CloudException {
        // No arguments, so the request body is "[]".
        return invoke("fetchBookmarks", new Object[]{}, CloudBookmark[].class);
    }

    public CloudBookmark addBookmarkSync(String url, String title, String path)
            throws RpcTransportException, CloudException {
        // Blocks on the network, so it must not run on the main thread.
        return invoke("addBookmark", new Object[]{url, title, path}, CloudBookmark.class);
    }

    public void addBookmark(String url, String title, String path, final CloudAddErrorCallback callback) {
        // The same "addBookmark" command as addBookmarkSync, but answered on the main thread.
        invokeAsync("addBookmark", new Object[]{url, title, path}, CloudBookmark.class, callback,
                new Delivery<CloudBookmark>() {
                    @Override
                    void deliver(CloudBookmark result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    void fail() {
                        // The callback hears of a transport failure through notifyFailure, since
                        // onFailure is protected.
                        callback.notifyFailure();
                    }
                });
    }

    public void updateBookmark(CloudBookmark bookmark, final CloudAddCallback callback) {
        invokeAsync("updateBookmark", new Object[]{bookmark}, CloudBookmark.class, callback,
                new Delivery<CloudBookmark>() {
                    @Override
                    void deliver(CloudBookmark result) {
                        callback.onSuccess(result);
                    }
                });
    }

    public void deleteBookmark(long id, final CloudDeleteCallback callback) {
        // The long is boxed, and the body becomes a one-element JSON array, e.g. [42].
        invokeAsync("deleteBookmark", new Object[]{id}, Integer.class, callback,
                new Delivery<Integer>() {
                    @Override
                    void deliver(Integer result) {
                        callback.onDeleted(code(result));
                    }
                });
    }

    public void deleteBookmarks(long[] ids, final CloudDeleteCallbackIds callback) {
        // The whole id array is one argument, so the body is a nested array such as [[1,2,3]].
        invokeAsync("deleteBookmarks", new Object[]{ids}, Integer.class, callback,
                new Delivery<Integer>() {
                    @Override
                    void deliver(Integer result) {
                        callback.onDeleted(code(result));
                    }
                });
    }

    public void deletePath(String path, final CloudDeleteByPathCallback callback) {
        invokeAsync("deletePath", new Object[]{path}, Integer.class, callback,
                new Delivery<Integer>() {
                    @Override
                    void deliver(Integer result) {
                        callback.onDeleted(code(result));
                    }
                });
    }

    public void moveBookmarks(String path, long[] ids, final CloudUpdateCallback callback) {
        // Arguments are positional: the path comes first, then the ids.
        invokeAsync("moveBookmarks", new Object[]{path, ids}, CloudBookmark[].class, callback,
                new Delivery<CloudBookmark[]>() {
                    @Override
                    void deliver(CloudBookmark[] result) {
                        callback.onMoved(result);
                    }
                });
    }

    public void renamePath(String oldPath, String newPath, final CloudMoveCallback callback) {
        // Old path first, then new path; the result is passed on unchanged, null included.
        invokeAsync("renamePath", new Object[]{oldPath, newPath}, CloudBookmark[].class, callback,
                new Delivery<CloudBookmark[]>() {
                    @Override
                    void deliver(CloudBookmark[] result) {
                        callback.onMoved(result);
                    }
                });
    }

    /**
     * No response (the proxy gave none) counts as a failed delete.
     */
    private static int code(Integer result) {
        // The Integer is unboxed only when it is present: null gives -1 and 0 gives 0.
        return result == null ? -1 : result;
    }

    /**
     * Adapts one callback's success method. deliver gets the deserialized result; fail is called
     * for a transport failure. Both run on the main thread.
     */
    private abstract static class Delivery<T> {

        abstract void deliver(T result);

        /**
         * The server could not be reached.
         */
        void fail() {
        }
    }

    /**
     * returnType has to describe T. The cast is unchecked, and a mismatch fails only inside
     * deliver.
     */
    private <T> void invokeAsync(final String cmd, final Object[] args, final Type returnType,
                                 final RpcCallback callback, final Delivery<T> delivery) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, before the blocking invoke.
                bindCallback(callback);
                Runnable runnable;
                try {
                    // Blocks this worker thread for the whole request. The result can be null when
                    // the proxy returned no response.
                    final T result = invoke(cmd, args, returnType);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            delivery.deliver(result);
                        }
                    };
                } catch (RpcTransportException e) {
                    // A transport failure goes to fail, which does nothing unless the Delivery
                    // overrides it.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            delivery.fail();
                        }
                    };
                } catch (CloudException ex) {
                    // A server error is handed to RpcClient's errorTask for this callback.
                    runnable = errorTask(callback, ex);
                }
                // Every branch above assigns runnable, so exactly one task is posted to the main
                // thread for each call that ends in one of them.
                runOnMain(runnable);
            }
        });
    }
}
