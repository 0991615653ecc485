/*
 * Account id and email with getters only; nothing here sets them, so the values come from
 * deserialization.
 */
package com.z28j.rpc.account;

import java.io.Serializable;

/**
 * The signed-in user as the account server returns it; kept as JSON by AccountManager.
 */
public class UserAccount implements Serializable {

    private long id;

    private String email;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
