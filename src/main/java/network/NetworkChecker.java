package network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dalmelia.lib.uitls.ThreadUtils;

/**
 * The permission to draw over other apps, which the floating lyrics and player windows need.
 */
public final class NetworkChecker {
    private NetworkChecker() {
    }

    public static boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Opens the system screen where the user lets this app draw over other apps. */
    public static void requestOverlay(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        ThreadUtils.startActivitySafely(context, intent);
    }
}
