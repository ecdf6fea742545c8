package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for XXPermissions (com.github.getActivity:XXPermissions is served only from JitPack):
 * asks the system for runtime permissions through a headless fragment and reports the granted
 * and denied ones. Only the members the app calls.
 */
public final class XXPermissions {

  private static final int REQUEST_CODE = 0x5151;

  private final Activity activity;
  private final List<String> permissions = new ArrayList<>();

  private XXPermissions(Activity activity) {
    this.activity = activity;
  }

  public static XXPermissions with(Activity activity) {
    return new XXPermissions(activity);
  }

  public XXPermissions permission(String... permissions) {
    this.permissions.addAll(Arrays.asList(permissions));
    return this;
  }

  public static boolean isGranted(Context context, String... permissions) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  public void request(OnPermissionCallback callback) {
    if (isGranted(activity, permissions.toArray(new String[0]))) {
      callback.onGranted(new ArrayList<>(permissions), true);
      return;
    }
    RequestFragment fragment = new RequestFragment();
    fragment.permissions = permissions.toArray(new String[0]);
    fragment.callback = callback;
    ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
        .add(fragment, "xx_permissions").commitNowAllowingStateLoss();
  }

  /** Asks once when attached, reports the result and removes itself. */
  public static class RequestFragment extends Fragment {
    String[] permissions;
    OnPermissionCallback callback;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (permissions == null) {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        return;
      }
      requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
      if (requestCode != REQUEST_CODE || callback == null) {
        return;
      }
      List<String> granted = new ArrayList<>();
      List<String> denied = new ArrayList<>();
      boolean doNotAskAgain = false;
      for (int i = 0; i < names.length; i++) {
        if (results[i] == PackageManager.PERMISSION_GRANTED) {
          granted.add(names[i]);
        } else {
          denied.add(names[i]);
          doNotAskAgain |= !shouldShowRequestPermissionRationale(names[i]);
        }
      }
      if (!granted.isEmpty()) {
        callback.onGranted(granted, denied.isEmpty());
      }
      if (!denied.isEmpty()) {
        callback.onDenied(denied, doNotAskAgain);
      }
      getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
  }
}
