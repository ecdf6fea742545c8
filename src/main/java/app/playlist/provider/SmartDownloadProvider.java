/*
 * Lists rows with media_type 2, a file path and download_status 2 that pass the type-2 media
 * filter. It counts distinct file paths, and it loads rows newest update_time first, ignoring the
 * playlist's order type.
 */
package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 智能下载列表：有本地文件且下载状态为2的音乐
 */
class SmartDownloadProvider extends AbstractPlaylistProvider {

    private String downloadStatusClause() {
        // Only status 2 is accepted, whereas the offline provider accepts 1 or 2.
        return "download_status in(2)";
    }

    private String selection() {
        String mediaTypeFilter = MediaRecordDb.buildMediaTypeFilter(2).first;
        // Every condition is joined with AND, so each row must have a file path and the right
        // status and pass the media filter, all at once.
        return "media_type=2 AND file_path is not null"
                + " AND " + downloadStatusClause()
                + " AND " + mediaTypeFilter;
    }

    private String[] selectionArgs() {
        return MediaRecordDb.buildMediaTypeFilter(2).second;
    }

    @Override
    public int count(Context context, PlayListInfo playlist) {
        return MediaRecordDb.countDistinctColumn(context, selection(), selectionArgs(), "file_path");
    }

    @Override
    public List loadItems(Context context, PlayListInfo playlist, int limit) {
        String sortOrder = "update_time DESC";
        // LIMIT is added only for a positive limit; for example, limit 8 gives "update_time DESC
        // LIMIT 8".
        if (limit > 0) {
            sortOrder += " LIMIT " + limit;
        }
        return MediaRecordDb.queryMusicItemsSorted(context, selection(), selectionArgs(), sortOrder);
    }
}
