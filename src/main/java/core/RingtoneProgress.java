package core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galvalia.ringtone.mode.Ringtone;

/**
 * Shows a ringtone's download progress as a notification, one per ringtone.
 */
public class RingtoneProgress {
    private static final String CHANNEL = "ringtone_download";

    public static void update(Context context, Ringtone ringtone, long done, long total) {
        int percent = total > 0 ? (int) (done * 100 / total) : 0;
        post(context, ringtone, builder(context, ringtone).setOngoing(true).setProgress(100, percent, total <= 0));
    }

    public static void complete(Context context, Ringtone ringtone) {
        post(context, ringtone, builder(context, ringtone).setAutoCancel(true)
                .setContentText(ringtone.getDownloadShownPath()));
    }

    private static NotificationCompat.Builder builder(Context context, Ringtone ringtone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Ringtone", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(ringtone.name)
                .setOnlyAlertOnce(true);
    }

    private static void post(Context context, Ringtone ringtone, NotificationCompat.Builder builder) {
        try {
            NotificationManagerCompat.from(context).notify("ringtone", (int) ringtone.id, builder.build());
        } catch (SecurityException ignored) {
            // POST_NOTIFICATIONS not granted: the screen's own progress view still shows.
        }
    }
}
