package com.torlabex.fb.download.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the download select screen for the "sourceInfo" that the player or a post's download
 * button sends with the show.download.select broadcast.
 */
public class DownloadSelectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent select = new Intent(context, DownloadSelectActivity.class);
        select.putExtra("sourceInfo", intent.getSerializableExtra("sourceInfo"));
        select.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(select);
    }
}
