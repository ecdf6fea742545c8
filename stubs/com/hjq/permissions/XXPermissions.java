/*
 * Stand-in for com.hjq.permissions.XXPermissions of the XXPermissions library (served only from
 * JitPack, which this build cannot reach). Only the members the app calls: it checks runtime
 * permissions and asks for the missing ones through the activity's result registry.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final AtomicInteger sRequestCount = new AtomicInteger();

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

    /** Reports at once when all are granted, else asks the user and reports the answer. */
    public void request(OnPermissionCallback callback) {
        if (isGranted(activity, permissions.toArray(new String[0]))) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        if (!(activity instanceof ComponentActivity)) {
            callback.onDenied(new ArrayList<>(permissions), false);
            return;
        }
        String key = "xxpermissions#" + sRequestCount.incrementAndGet();
        ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    holder[0].unregister();
                    deliver(result, callback);
                });
        holder[0].launch(permissions.toArray(new String[0]));
    }

    private void deliver(Map<String, Boolean> result, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (Boolean.TRUE.equals(result.get(permission)) || isGranted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean doNotAskAgain = true;
            for (String permission : denied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    doNotAskAgain = false;
                }
            }
            callback.onDenied(denied, doNotAskAgain);
        }
    }
}
