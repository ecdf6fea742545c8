/*
 * Lists rows with play_list_id 2147483643 that pass the type-0 media filter, with no hidden check.
 * It counts distinct titles and loads rows in the playlist's order.
 */
package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 观看列表
 */
class WatchlistProvider extends AbstractPlaylistProvider {

    private String selection() {
        String mediaTypeFilter = MediaRecordDb.buildMediaTypeFilter(0).first;
        // The argument array comes from a second call to the same type-0 filter, so the text and
        // its arguments stay in step.
        return "play_list_id=2147483643 AND " + mediaTypeFilter;
    }

    private String[] selectionArgs() {
        return MediaRecordDb.buildMediaTypeFilter(0).second;
    }


    @Override
    public int count(Context context, PlayListInfo playlist) {
        // Rows that share a title are counted once here, although the load returns every one of
        // them.
        return MediaRecordDb.countDistinctColumn(context, selection(), selectionArgs(), "title");
    }

    @Override
    public List loadItems(Context context, PlayListInfo playlist, int limit) {
        // limit is ignored; order follows playlist.orderType.
        return MediaRecordDb.queryMusicItemsSorted(context, selection(), selectionArgs(), getOrderClause(playlist.orderType));
    }
}
