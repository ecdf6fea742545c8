/*
 * Supplies rows with play_list_id 2147483645 that are not podcasts and not hidden and that pass
 * MediaRecordDb's type-2 media filter. It counts distinct titles, and it loads rows in the
 * playlist's chosen order, cutting the list to the limit in memory.
 */
package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 音乐收藏播放列表
 */
class FavoriteMusicProvider extends AbstractPlaylistProvider {

    private String selection() {
        // The filter's text half is appended to the fixed clause. selectionArgs builds the filter
        // again with the same type code, so the text and the argument array stay matched.
        String mediaTypeFilter = MediaRecordDb.buildMediaTypeFilter(2).first;
        return "play_list_id=2147483645 AND is_podcast=0 AND is_hidden=0 AND " + mediaTypeFilter;
    }

    private String[] selectionArgs() {
        return MediaRecordDb.buildMediaTypeFilter(2).second;
    }

    @Override
    public int count(Context context, PlayListInfo playlist) {
        return MediaRecordDb.countDistinctColumn(context, selection(), selectionArgs(), "title");
    }

    @Override
    public List loadItems(Context context, PlayListInfo playlist, int limit) {
        List items = MediaRecordDb.queryMusicItemsSorted(context,
                selection(), selectionArgs(), getOrderClause(playlist.orderType));
        // The whole ordered result is fetched first, and the limit is applied afterwards with
        // subList, which is a view over the returned list. A limit of 0 or less returns every row.
        return items != null && limit > 0 && items.size() > limit ? items.subList(0, limit) : items;
    }
}
