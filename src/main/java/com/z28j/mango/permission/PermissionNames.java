/*
 * A process-wide map from permission name to label. Both methods synchronize on the class, so any
 * thread may call them. A second put for the same permission replaces its label.
 */
package com.z28j.mango.permission;

import java.util.HashMap;
import java.util.Map;

/**
 * Readable labels of permissions, shown in the request explanation.
 */
public class PermissionNames {
    /**
     * A plain HashMap, touched only under the class lock.
     */
    private static final Map<String, String> labels = new HashMap<String, String>();

    public static synchronized void put(String permission, String label) {
        labels.put(permission, label);
    }

    /**
     * Null when no label was put for the permission.
     */
    public static synchronized String getPermissionLabel(String permission) {
        return labels.get(permission);
    }
}
