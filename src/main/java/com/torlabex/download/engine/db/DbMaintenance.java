package com.torlabex.download.engine.db;

import android.content.Context;

/**
 * Start-up upkeep of the library tables: the items of playlists that were deleted without their
 * items (deleteByThirdPlaylistId removes only the playlist row) are removed.
 */
public final class DbMaintenance {

    private DbMaintenance() {
    }

    public static void run(Context context) {
        context.getContentResolver().delete(MusicContract.musicUri,
                "play_list_id>0 AND play_list_id!=? AND play_list_id NOT IN (SELECT _id FROM play_list)",
                new String[]{String.valueOf(Integer.MAX_VALUE)});
    }
}
