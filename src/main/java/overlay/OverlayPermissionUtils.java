package overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import permission.OverlayPermission;

/**
 * Overlay (draw over other apps) permission checks of the lyric windows.
 */
public final class OverlayPermissionUtils {
    private OverlayPermissionUtils() {
    }

    public static boolean canDrawOverlay(Context context) {
        return OverlayPermission.isGranted(context);
    }

    /**
     * The system screen where the user grants this app the overlay permission.
     */
    public static Intent overlayPermissionIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }
}
