package com.torlabex.download.engine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.torlabex.download.engine.player.MediaPlayer;

/**
 * Headset and media keys: play/pause, next and previous.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        MediaPlayer player = MediaPlayer.getInstance();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.togglePlayPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                player.skipToNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                player.skipToPrevious();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                player.stopAndClear();
                break;
            default:
                break;
        }
    }
}
