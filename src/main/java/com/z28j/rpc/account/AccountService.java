/*
 * An RpcClient whose calls go to domain "rpc.account" under prefix "AccountService".
 * loginOrRegister sends openId and tips as a two-element array and deserializes the reply as
 * LoginResult. LoginResult is a plain serializable holder of result code, tips, session key and
 * user account. loginOrRegisterAsync runs that call through runAsync, then hands either the result
 * or an error to the callback through runOnMain.
 */
package com.z28j.rpc.account;

import com.z28j.rpc.CloudException;
import com.z28j.rpc.RpcCallback;
import com.z28j.rpc.RpcClient;
import com.z28j.rpc.RpcTransportException;
import com.z28j.feel.executor.TaskExecutor;
import com.z28j.rpc.listener.RpcListener;
import com.z28j.rpc.proxy.RpcProxy;
import com.z28j.rpc.serializer.RpcSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

public class AccountService extends RpcClient {

    public AccountService(RpcSerializer rpcSerializer,
                          RpcProxy rpcProxy,
                          TaskExecutor runner,
                          RpcListener rpcListener) {
        super(rpcSerializer, rpcProxy, runner, rpcListener);
    }

    @Override
    public String getDomain() {
        return "rpc.account";
    }

    @Override
    public String getPathPrefix() {
        return "AccountService";
    }

    public LoginResult loginOrRegister(String openId, String tips)
            throws RpcTransportException, CloudException {
        Type returnType = LoginResult.class;
        // May return null when the proxy returns no response.
        return invoke("loginOrRegister", new Object[]{openId, tips}, returnType);
    }

    public static class LoginResult implements Serializable {

        private int resultCode;

        private String resultTips;

        private String sessionKey;

        private UserAccount userInfo;

        public int getResultCode() {
            return resultCode;
        }

        public String getResultTips() {
            return resultTips;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        public UserAccount getUserInfo() {
            return userInfo;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setResultTips(String resultTips) {
            this.resultTips = resultTips;
        }

        public void setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
        }

        public void setUserInfo(UserAccount userAccount) {
            this.userInfo = userAccount;
        }
    }

    public static abstract class LoginCallback extends RpcCallback {

        public abstract void onResult(LoginResult result);
    }

    public void loginOrRegisterAsync(final String openId, final String tips,
                                             final LoginCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Attaches the client's listener to the callback before the call, so the
                // callback's onError forwards to it.
                bindCallback(callback);
                Runnable runnable = null;
                try {
                    // A null callback leaves runnable null, and runOnMain then does nothing; a
                    // null result is still passed to onResult.
                    final LoginResult result = loginOrRegister(openId, tips);
                    if (callback != null) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(result);
                            }
                        };
                    }
                } catch (RpcTransportException e) {
                    // Transport failures reach onError as code 0 with a fixed message.
                    runnable = errorTask(callback, new CloudException(0, "transport error"));
                } catch (CloudException ex) {
                    // Includes the code-0 failures raised inside invoke for missing dependencies,
                    // serialization or proxy errors.
                    runnable = errorTask(callback, ex);
                }
                // Hands the chosen runnable to the executor's runNow, where the callback methods
                // execute.
                runOnMain(runnable);
            }
        });
    }
}
