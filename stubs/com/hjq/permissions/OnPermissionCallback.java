/*
 * Stand-in for com.hjq.permissions.OnPermissionCallback of the XXPermissions library (served only
 * from JitPack, which this build cannot reach). Only the members the app calls.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
