/*
 * Each broadcast it receives flips the global lyric-enabled flag, then opens the desktop lyric
 * window if lyrics are now enabled or refreshes it if they are disabled. A widget-update broadcast
 * to this package follows, so widgets show the new state.
 */
package com.galvalia.music.base.lyrics.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import config.MusixmatchConfig;
import app.lyrics.desktop.DesktopLyricManager;

import com.dalmelia.lib.logger.SLogger;

public class LyricToggleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each delivery inverts the stored value, so two deliveries bring it back to where it
        // started.
        boolean enabled = !MusixmatchConfig.isEnabled(context);
        MusixmatchConfig.setEnabled(context, enabled);
        if (enabled) {
            DesktopLyricManager.getInstance().applyWindowMode(0, true);
        } else {
            DesktopLyricManager.getInstance().refreshWindow();
        }
        sendWidgetUpdate(context);
        SLogger.d("toggle lyrics, status: " + enabled);
    }

    private static void sendWidgetUpdate(Context context) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.galvalia.appwidget.action.APPWIDGET_UPDATE");
        updateIntent.setPackage(context.getPackageName());
        context.sendBroadcast(updateIntent);
    }
}
