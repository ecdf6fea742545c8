package com.torlabex.download.engine.db;

import android.content.Context;

/**
 * Start-up upkeep of the library tables: the items of playlists that were deleted without their
 * items (deleteByThirdPlaylistId removes only the playlist row) are removed; the items of the
 * app's own lists stay.
 */
public final class DbMaintenance {

    private DbMaintenance() {
    }

    public static void run(Context context) {
        // The ids from 2147483643 up (watchlist, favorites, device music, recent) are the app's
        // own lists, which have no play_list row.
        context.getContentResolver().delete(MusicContract.musicUri,
                "play_list_id>0 AND play_list_id<? AND play_list_id NOT IN (SELECT _id FROM play_list)",
                new String[]{"2147483643"});
    }
}
