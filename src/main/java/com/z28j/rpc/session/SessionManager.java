/*
 * Process-wide holder of the current user id and session key, created eagerly. Access is
 * synchronized, so a value set on one thread is seen by the RPC worker threads.
 */
package com.z28j.rpc.session;

/**
 * The signed-in user and session key that every RPC request carries.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private String userId;

    private String sessionKey;

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Both values are replaced together under one lock; passing nulls clears the session.
     */
    public synchronized void setSession(String userId, String sessionKey) {
        this.userId = userId;
        this.sessionKey = sessionKey;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getSessionKey() {
        return sessionKey;
    }
}
