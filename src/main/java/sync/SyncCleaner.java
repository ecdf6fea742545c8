package sync;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicContract;

import java.util.HashSet;
import java.util.Set;

/**
 * Tidies the device-media playlist after a sync: a file inserted twice (by the media-store sync
 * and the file scan) keeps only its first row.
 */
public final class SyncCleaner {
    private static final String LOCAL_PLAYLIST_ID = "2147483646";

    private SyncCleaner() {
    }

    public static void cleanStaleEntries(Context context) {
        Set<String> seen = new HashSet<>();
        Cursor cursor = context.getContentResolver().query(MusicContract.CONTENT_URI, new String[]{"_id", "file_path"},
                "file_path IS NOT NULL AND play_list_id=?", new String[]{LOCAL_PLAYLIST_ID}, "_id ASC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (!TextUtils.isEmpty(path) && !seen.add(path)) {
                    context.getContentResolver().delete(MusicContract.CONTENT_URI, "_id=?",
                            new String[]{String.valueOf(cursor.getLong(0))});
                }
            }
        } finally {
            cursor.close();
        }
    }
}
