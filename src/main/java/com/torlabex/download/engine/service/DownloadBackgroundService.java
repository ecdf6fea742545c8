package com.torlabex.download.engine.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app running while downloads go on; stopped when the current download is cancelled.
 */
public class DownloadBackgroundService extends Service {

    public static void stop(Context context) {
        context.stopService(new Intent(context, DownloadBackgroundService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
