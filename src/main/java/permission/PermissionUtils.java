/*
 * Helpers for runtime permissions built on XXPermissions: a request wrapper that reports to
 * PermissionCallback, grant checks, a battery-optimization exemption prompt and a delayed
 * permission tip screen. requestPermissions translates the library's granted and denied callbacks
 * into onAllGranted or onDenied. The tip screen is opened through an intent action derived from
 * the app's package name.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PermissionUtils {
    static String getTipAction() {
        return buildTipAction();
    }

    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        // On denial, the library's list is forwarded unchanged together with its doNotAskAgain
        // flag.
        XXPermissions.with(activity).permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        callback.onDenied(permissions, doNotAskAgain);
                    }

                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        // A partial grant is reported through onDenied with isNeverAsk false,
                        // never through onAllGranted: the denied list is the request less the
                        // granted ones.
                        if (!all) {
                            // The request is copied into an ArrayList because the fixed-size list
                            // from Arrays.asList rejects removeAll; for example, requesting A, B
                            // and C with only A granted reports [B, C].
                            List<String> deniedList = new ArrayList<>(Arrays.asList(permissions));
                            deniedList.removeAll(granted);
                            callback.onDenied(deniedList, false);
                        } else {
                            callback.onAllGranted();
                        }
                    }
                });
    }

    private static String buildTipAction() {
        // For example, the package com.example.app yields the action
        // com.example.app.action.permission.tip.
        return ThreadUtils.getContext().getPackageName() + ".action.permission.tip";
    }

    public static boolean isGranted(Context context, String... permissions) {
        // An empty request counts as granted without asking the library.
        if (permissions.length == 0) {
            return true;
        } else {
            return XXPermissions.isGranted(context, permissions);
        }
    }

    public static boolean hasMediaPermission(Context context) {
        // From API 33 the three READ_MEDIA permissions are checked together; earlier versions
        // check only READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return isGranted(context, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_AUDIO");
        }
        return isGranted(context, "android.permission.READ_EXTERNAL_STORAGE");
    }

    public static void requestIgnoreBatteryOptimization(Context context) {
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Opens the system exemption request only when the app is not already exempt; a null
        // PowerManager does nothing.
        if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            context.startActivity(intent);
        }
    }

    public static void showPermissionTip(Context context) {
        // Waits 700 ms before starting the tip activity; any exception, such as
        // ActivityNotFoundException when nothing handles the action, is swallowed.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    intent.setAction(getTipAction());
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    context.startActivity(intent);
                } catch (Exception e) {
                    //ignore
                }
            }
        }, 700L);
    }
}
