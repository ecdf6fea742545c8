package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' callback (com.github.getActivity:XXPermissions is served only from
 * JitPack): the outcome of a runtime permission request.
 */
public interface OnPermissionCallback {
  void onGranted(List<String> permissions, boolean all);

  void onDenied(List<String> permissions, boolean doNotAskAgain);
}
