package com.torlabex.download.engine.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.torlabex.download.engine.download.DownloadInfo;
import com.torlabex.download.engine.model.DownloadItem;

/**
 * The notification of each download: its progress, then done or failed.
 */
public class DownloadNotificationHelper {
    private static final String CHANNEL_ID = "download";

    private static int id(DownloadItem item) {
        return 20000 + (String.valueOf(item.getDownloadUrl()).hashCode() & 0xFFFF);
    }

    private static void post(Context context, DownloadItem item, NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        builder.setContentTitle(item.title).setOnlyAlertOnce(true);
        try {
            NotificationManagerCompat.from(context).notify(id(item), builder.build());
        } catch (SecurityException e) {
            // no permission to post notifications
        }
    }

    /**
     * CONVERT_PROGRESS shows the conversion after the download as indeterminate progress.
     */
    public static void notifyProgress(Context context, DownloadItem item, DownloadInfo info) {
        boolean converting = info.progress == DownloadInfo.CONVERT_PROGRESS;
        post(context, item, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true)
                .setProgress(100, converting ? 0 : (int) info.progress, converting || info.progress <= 0));
    }

    public static void notifyCompleted(Context context, DownloadItem item, DownloadInfo info) {
        post(context, item, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setAutoCancel(true)
                .setContentText("100%"));
    }

    public static void notifyFailed(Context context, DownloadItem item) {
        post(context, item, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setAutoCancel(true));
    }
}
