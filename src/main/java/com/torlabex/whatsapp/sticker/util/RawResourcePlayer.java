package com.torlabex.whatsapp.sticker.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a short raw sound (a tip's chime) once; a new sound replaces the one playing.
 */
public class RawResourcePlayer {
    private static RawResourcePlayer instance;
    private MediaPlayer player;

    public static synchronized RawResourcePlayer getInstance() {
        if (instance == null) {
            instance = new RawResourcePlayer();
        }
        return instance;
    }

    public synchronized void play(Context context, int rawRes) {
        release();
        player = MediaPlayer.create(context.getApplicationContext(), rawRes);
        if (player == null) {
            return;
        }
        MediaPlayer current = player;
        current.setOnCompletionListener(mp -> {
            synchronized (this) {
                if (player == current) {
                    release();
                }
            }
        });
        current.start();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
