package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Posts a NotificationInfo, creating its channel first where Android has channels.
 */
public class NotificationPoster {
    private final NotificationInfo info;

    private NotificationPoster(NotificationInfo info) {
        this.info = info;
    }

    public static NotificationPoster of(NotificationInfo info) {
        return new NotificationPoster(info);
    }

    public void show(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(info.channelId, info.channelName,
                    Math.max(NotificationManager.IMPORTANCE_MIN, Math.min(info.importance, NotificationManager.IMPORTANCE_MAX))));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, info.channelId)
                .setContentTitle(info.title)
                .setContentText(info.content)
                .setSmallIcon(info.smallIcon)
                .setLargeIcon(info.largeIcon)
                .setContentIntent(info.contentIntent)
                .setPriority(info.importance >= NotificationManager.IMPORTANCE_HIGH ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            // no permission to post notifications
        }
    }
}
