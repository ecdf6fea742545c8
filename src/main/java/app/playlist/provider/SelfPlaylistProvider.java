/*
 * Serves a user playlist by matching play_list_id to the playlist's own id, in the order its
 * orderType selects.
 */
package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 自定义播放列表
 */
class SelfPlaylistProvider extends AbstractPlaylistProvider {
    @Override
    public int count(Context context, PlayListInfo playlist) {
        // The id is concatenated into the clause, so no selection arguments are used, and rows are
        // counted without any hidden or media filter.
        return MediaRecordDb.countRows(context, "play_list_id=" + playlist.id, null);
    }

    @Override
    public List loadItems(Context context, PlayListInfo playlist, int limit) {
        String whereClause = "play_list_id=" + playlist.id;
        // The clause starts from the order fragment and gets LIMIT only for a positive limit; for
        // example, order 4 with limit 5 gives "size LIMIT 5".
        String limitClause = getOrderClause(playlist.orderType);
        if (limit > 0) {
            limitClause += " LIMIT " + limit;
        }
        return MediaRecordDb.queryMusicItemsSorted(context, whereClause, null, limitClause);
    }
}
