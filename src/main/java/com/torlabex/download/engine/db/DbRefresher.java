package com.torlabex.download.engine.db;

import android.content.Context;

/**
 * Tells the screens that watch the music database that its rows changed, so they load again.
 */
public final class DbRefresher {

    private DbRefresher() {
    }

    public static void refresh(Context context) {
        context.getContentResolver().notifyChange(MusicContract.musicUri, null);
    }
}
