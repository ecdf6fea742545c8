/*
 * Lists rows with play_count above 1 and media_type 0, most played first, and caps both the count
 * and the default load at 50.
 */
package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 最多播放的视频，播放量大于1，最多50条
 */
class MostPlayedVideoProvider extends AbstractPlaylistProvider {
    private String selection() {
        return "play_count>1 AND media_type=0";
    }

    @Override
    public int count(Context context, PlayListInfo playlist) {
        // The count is clamped to 50 so it agrees with the default load; for example, 120 matches
        // report 50.
        return Math.min(MediaRecordDb.countRows(context, selection(), null), 50);
    }

    @Override
    public List loadItems(Context context, PlayListInfo playlist, int limit) {
        // A limit of 0 becomes LIMIT 50, and any other value is used as it is. Rows with equal
        // play_count are ordered by the most recent update_time.
        String limitClause = "play_count DESC,update_time DESC LIMIT " + (limit == 0 ? 50 : limit);
        return MediaRecordDb.queryMusicItemsSorted(context, selection(), null, limitClause);
    }
}
