package com.torlabex.download.engine.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.NFCoverBitmapUtil;

/**
 * Keeps playback going in the background with the playback notification: the item's title, artist
 * and cover, and previous, play/pause, next and close actions. The player asks it to redraw with
 * the "com.torlabex.action.PlayBack.notification.update" broadcast.
 */
public class PlayBackgroundService extends Service {
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1001;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotification();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.torlabex.action.PlayBack.notification.update");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        return START_NOT_STICKY;
    }

    private PendingIntent action(String action, int requestCode) {
        return PendingIntent.getBroadcast(this, requestCode, MediaPlayer.createActionIntent(this, action),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification() {
        MediaPlayer player = MediaPlayer.getInstance();
        MusicItemInfo item = player.getCurrentItem();
        if (item == null) {
            stopForeground(true);
            stopSelf();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
        }
        boolean playing = player.isPlaying();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(item.getTrack())
                .setContentText(item.getArtist())
                .setLargeIcon(NFCoverBitmapUtil.getCover(item))
                .setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, "Previous", action("com.torlabex.action.music.previous.receive", 1))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play", action("com.torlabex.action.music.toggle.receive", 2))
                .addAction(android.R.drawable.ic_media_next, "Next", action("com.torlabex.action.music.next.receive", 3))
                .setDeleteIntent(action("com.torlabex.action.music.stop.receive", 4))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
