// Stand-in for XXPermissions' OnPermissionCallback.
package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' OnPermissionCallback.
 */
public interface OnPermissionCallback {

    /** all: every permission asked for was granted */
    void onGranted(List<String> permissions, boolean all);

    /** never: at least one was denied for good ("don't ask again") */
    default void onDenied(List<String> permissions, boolean never) {}
}
