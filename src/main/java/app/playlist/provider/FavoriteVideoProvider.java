/*
 * Supplies rows with play_list_id 2147483645 that are not hidden and that pass the type-0 media
 * filter. It counts distinct titles, and it loads rows in the playlist's chosen order, trimmed to
 * the limit in memory.
 */
package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 收藏视频播放列表
 */
class FavoriteVideoProvider extends AbstractPlaylistProvider {

    private String selection() {
        String mediaTypeFilter = MediaRecordDb.buildMediaTypeFilter(0).first;
        // No is_podcast condition appears here, so rows of both podcast states are included.
        return "play_list_id=2147483645 AND is_hidden=0 AND " + mediaTypeFilter;
    }

    private String[] selectionArgs() {
        return MediaRecordDb.buildMediaTypeFilter(0).second;
    }

    @Override
    public int count(Context context, PlayListInfo playlist) {
        return MediaRecordDb.countDistinctColumn(context, selection(), selectionArgs(), "title");
    }

    @Override
    public List loadItems(Context context, PlayListInfo playlist, int limit) {
        List items = MediaRecordDb.queryMusicItemsSorted(context, selection(), selectionArgs(), getOrderClause(playlist.orderType));
        // A limit of 0 or less, or a list no longer than the limit, is returned unchanged. For
        // example, 30 rows with limit 10 gives the first 10.
        return items != null && limit > 0 && items.size() > limit ? items.subList(0, limit) : items;
    }
}
