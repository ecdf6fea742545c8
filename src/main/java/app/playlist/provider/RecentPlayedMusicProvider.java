/*
 * Selects rows that are not hidden, have a positive update_time and play_count, and pass the
 * type-2 media filter. It loads them newest update first and counts distinct titles.
 */
package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 最近播放的音乐
 * <p>
 * 按更新时间倒序，limit为0时最多50条
 */
class RecentPlayedMusicProvider extends AbstractPlaylistProvider {

    private String selection() {
        String mediaTypeFilter = MediaRecordDb.buildMediaTypeFilter(2).first;
        return "update_time>0 AND play_count>0 AND is_hidden=0 AND " + mediaTypeFilter;
    }

    private String[] selectionArgs() {
        return MediaRecordDb.buildMediaTypeFilter(2).second;
    }

    @Override
    public int count(Context context, PlayListInfo playlist) {
        // The count is capped at 50 but counts distinct titles, whereas the load returns rows, so
        // rows that share a title can make the two numbers differ.
        return Math.min(MediaRecordDb.countDistinctColumn(context, selection(), selectionArgs(), "title"), 50);
    }

    @Override
    public List loadItems(Context context, PlayListInfo playlist, int limit) {
        // A limit of 0 defaults to 50, and other values pass through; for example, limit 10 gives
        // "update_time DESC LIMIT 10".
        String limitClause = "update_time DESC LIMIT " + (limit == 0 ? 50 : limit);
        return MediaRecordDb.queryMusicItemsSorted(context, selection(), selectionArgs(), limitClause);
    }
}
