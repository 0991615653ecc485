/*
 * Builds the shared RPC services from configuration. Until init finds a host, the static services
 * hold all-null dependencies, so their invoke throws CloudException, and initialized stays false.
 * Once configured, both services share one serializer, one HTTP proxy with the error listener, one
 * RpcAsyncRunner and one toast-showing listener.
 */
package com.z28j.rpc;

import com.garralia.feel.R;
import com.z28j.account.AccountManager;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.ToastUtils;
import com.z28j.rpc.account.AccountService;
import com.z28j.feel.executor.TaskExecutor;
import com.z28j.rpc.listener.RpcErrorListener;
import com.z28j.rpc.listener.RpcListener;
import com.z28j.rpc.proxy.RpcHttpProxy;
import com.z28j.rpc.proxy.RpcProxy;
import com.z28j.rpc.serializer.DefaultRpcSerializer;
import com.z28j.rpc.serializer.RpcSerializer;
import com.z28j.rpc.sync.SyncService;

public class RpcManager {

    public static boolean initialized;

    public static AccountService accountService = new AccountService(null, null, null, null);

    public static SyncService syncService = new SyncService(null, null, null, null);

    public static void init() {
        String host = ConfigUtil.getString("root/year_update/rpc_host");
        if (host == null) {
            return;
        }

        RpcErrorListener errorListener = new RpcErrorListener() {
            @Override
            public void onError(int code, String message) throws CloudException {
                // A 401 shows a toast and logs the account out without throwing; any other code
                // throws, e.g. 500 with message m becomes "Response with error 500 : m".
                if (code == 401) {
                    ToastUtils.showToastRes(R.string.g);
                    AccountManager.getInstance().logout();
                } else {
                    throw new CloudException(code, "Response with error " + code + " : " + message);
                }
            }
        };

        // Shows a success or failure toast; RpcCallback forwards to it after bindCallback attaches
        // it.
        RpcListener rpcListener  = new RpcListener() {
            @Override
            public void onSuccess() {
                ToastUtils.showToastRes(R.string.ew);
            }
            @Override
            public void onError(int code, String message) {
                ToastUtils.showToastRes(R.string.ev);
            }
        };

        int port = (int) ConfigUtil.getLong("root/year_update/rpc_port", 0);
        // A port of 0, the default passed to getLong, falls back to 80.
        if (port == 0) port = 80;

        RpcSerializer rpcSerializer = new DefaultRpcSerializer();
        RpcProxy rpcProxy = new RpcHttpProxy(host, port, errorListener);
        TaskExecutor runner = new RpcAsyncRunner();

        accountService = new AccountService(rpcSerializer, rpcProxy, runner, rpcListener);
        syncService = new SyncService(rpcSerializer, rpcProxy, runner, rpcListener);

        // Set last, only after both services are replaced.
        initialized = true;
    }
}
