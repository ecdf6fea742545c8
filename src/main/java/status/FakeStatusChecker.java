package status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user has given the app notification access, which the lyrics features need to
 * read other players' media sessions.
 */
public final class FakeStatusChecker {
    private FakeStatusChecker() {
    }

    public static boolean isGranted(Context context) {
        return context != null
                && NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** Without notification access the lyrics guides have nothing to offer. */
    public static boolean isRestricted(Context context) {
        return !isGranted(context);
    }

    /** Opens the system screen where the user grants notification access. */
    public static void enable(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
            // No settings screen for notification access on this device.
        }
    }
}
