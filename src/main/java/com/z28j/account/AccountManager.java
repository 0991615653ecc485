/*
 * Holds the current user account as a lazily created singleton and mirrors it into Prefs and
 * SessionManager. The constructor restores the cached account JSON and session key, so state
 * survives restarts. saveAccount writes both, while logout clears only the session. While logged
 * in, the Prefs key suffix is set to the user id.
 */
package com.z28j.account;

import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.rpc.RpcManager;
import com.z28j.rpc.account.UserAccount;
import com.z28j.rpc.session.SessionManager;

public class AccountManager {

    private UserAccount account;

    public AccountManager() {
        String accountJson = Prefs.getString("KEY_CACHED_ACCOUNT", null);
        this.account = JsonUtil.fromJson(accountJson, UserAccount.class);

        SessionManager.getInstance().setSession(getUserId(),
                Prefs.getString("KEY_CACHED_SESSION_KEY", null));

        if (isLoggedIn()) {
            Prefs.setKeySuffix(String.valueOf(account.getId()));
        }
    }

    public static AccountManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the constructor and its Prefs
     * reads run then, exactly once.
     */
    private static class SingletonHolder {
        public static final AccountManager instance = new AccountManager();
    }

    public void saveAccount(UserAccount account, String sessionKey) {
        this.account = account;
        Prefs.putString("KEY_CACHED_ACCOUNT", JsonUtil.toJson(this.account));
        Prefs.putString("KEY_CACHED_SESSION_KEY", sessionKey);

        // A null account still overwrites the cached JSON and session key but leaves
        // SessionManager unchanged. getUserId then returns null, so isLoggedIn is false and no
        // suffix is set.
        if (account != null) {
            SessionManager.getInstance().setSession(getUserId(), sessionKey);
        }

        if (isLoggedIn()) {
            Prefs.setKeySuffix(String.valueOf(getUserId()));
        }
    }

    public boolean isLoggedIn() {
        // All three conditions must hold: RPC initialized, an account id, and a session key.
        // Before RPC setup this reports false even when cached credentials exist.
        if (!RpcManager.initialized) {
            return false;
        }
        if (getUserId() == null) {
            return false;
        }
        return SessionManager.getInstance().getSessionKey() != null;
    }

    public String getUserId() {
        if (account == null) {
            return null;
        }
        return String.valueOf(account.getId());
    }

    public UserAccount getAccount() {
        return account;
    }

    /**
     * The account field and its cached JSON are kept, so getAccount still returns the last user
     * after logout; the login page uses this to prefill the email.
     */
    public void logout() {
        Prefs.remove("KEY_CACHED_SESSION_KEY");
        SessionManager.getInstance().setSession(null, null);
        Prefs.setKeySuffix(null);
    }
}
