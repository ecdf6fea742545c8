/*
 * Lists rows with play_list_id 2147483645 and is_podcast=1. It counts distinct titles, and it
 * loads rows in the playlist's order, trimmed to the limit in memory.
 */
package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 播客库
 */
class PodcastProvider extends AbstractPlaylistProvider {

    private String selection() {
        // There is no hidden or media-type condition here, so no selection arguments are needed
        // and null is passed.
        return "play_list_id=2147483645 AND is_podcast=1";
    }

    @Override
    public int count(Context context, PlayListInfo playlist) {
        return MediaRecordDb.countDistinctColumn(context, selection(), null, "title");
    }

    @Override
    public List loadItems(Context context, PlayListInfo playlist, int limit) {
        List items = MediaRecordDb.queryMusicItemsSorted(context, selection(), null, getOrderClause(playlist.orderType));
        // A positive limit smaller than the result size keeps only the first rows; 0 or less keeps
        // them all.
        return items != null && limit > 0 && items.size() > limit ? items.subList(0, limit) : items;
    }
}
