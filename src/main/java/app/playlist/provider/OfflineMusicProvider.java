/*
 * Selects rows that either have a file path, media_type 2 and are not hidden, or have
 * download_status 1 or 2 and pass the type-2 media filter. It counts distinct file paths, and it
 * loads rows newest update_time first, ignoring the playlist's order type.
 */
package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 离线音乐播放列表：有本地文件的音乐，以及下载状态为1或2的音乐
 */
class OfflineMusicProvider extends AbstractPlaylistProvider {

    private String downloadStatusClause() {
        return "download_status in(1,2)";
    }

    private String selection() {
        String mediaTypeFilter = MediaRecordDb.buildMediaTypeFilter(2).first;
        // The parentheses keep the two groups apart: is_hidden applies only to the file-path
        // group, while the status group relies on the media filter alone.
        return "(media_type=2 AND file_path is not null AND is_hidden=0)"
                + " OR (" + downloadStatusClause()
                + " AND " + mediaTypeFilter + ")";
    }

    private String[] selectionArgs() {
        return MediaRecordDb.buildMediaTypeFilter(2).second;
    }

    @Override
    public int count(Context context, PlayListInfo playlist) {
        // Counting distinct file_path means rows that share a path are counted once, although
        // loadItems returns each of them.
        return MediaRecordDb.countDistinctColumn(context, selection(), selectionArgs(), "file_path");
    }

    @Override
    public List loadItems(Context context, PlayListInfo playlist, int limit) {
        String sortOrder = "update_time DESC";
        // LIMIT is appended only for a positive limit; 0 or less returns every matching row.
        if (limit > 0) {
            sortOrder += " LIMIT " + limit;
        }
        return MediaRecordDb.queryMusicItemsSorted(context, selection(), selectionArgs(), sortOrder);
    }
}
