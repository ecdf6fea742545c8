package com.torlabex.download.engine.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

/**
 * Cleans the recent-play list (play list id 2147483647, where recordPlay caches the items that are
 * in no other list) of the local files that are gone from the device.
 */
public final class CacheCleaner {

    private CacheCleaner() {
    }

    public static void clean(Context context) {
        Cursor cursor = context.getContentResolver().query(MusicContract.musicUri, new String[]{"_id", "file_path"},
                "play_list_id=? AND file_path IS NOT NULL", new String[]{String.valueOf(Integer.MAX_VALUE)}, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (!TextUtils.isEmpty(path) && path.startsWith("/") && !new File(path).exists()) {
                    context.getContentResolver().delete(MusicContract.musicUri, "_id=?",
                            new String[]{String.valueOf(cursor.getLong(0))});
                }
            }
        } finally {
            cursor.close();
        }
    }
}
