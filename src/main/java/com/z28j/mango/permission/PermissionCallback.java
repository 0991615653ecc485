/*
 * onGranted covers both a fresh grant and a permission already held, told apart by byUser.
 * onDenied carries no detail.
 */
package com.z28j.mango.permission;

/**
 * Answer to BaseActivity.requestPermission. byUser is true when the user has just granted the
 * permission, false when it was held already.
 */
public interface PermissionCallback {
    void onGranted(boolean byUser);

    void onDenied();
}
