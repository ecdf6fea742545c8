/*
 * Lists rows of media_type 0 that have a file path and are not hidden. It counts distinct file
 * paths, and it loads rows newest update_time first, ignoring the playlist's order type.
 */
package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 本地视频播放列表，有本地文件的视频
 */
class OfflineVideoProvider extends AbstractPlaylistProvider {

    private String selection() {
        return "(media_type=0 AND file_path is not null AND is_hidden=0)";
    }

    private String[] selectionArgs() {
        // Null because the selection text contains no placeholders.
        return null;
    }

    @Override
    public int count(Context context, PlayListInfo playlist) {
        return MediaRecordDb.countDistinctColumn(context, selection(), selectionArgs(), "file_path");
    }

    @Override
    public List loadItems(Context context, PlayListInfo playlist, int limit) {
        String sortOrder = "update_time DESC";
        // A positive limit appends LIMIT; for example, limit 20 gives "update_time DESC LIMIT 20".
        // Otherwise every matching row is returned.
        if (limit > 0) {
            sortOrder += " LIMIT " + limit;
        }
        return MediaRecordDb.queryMusicItemsSorted(context, selection(), selectionArgs(), sortOrder);
    }
}
