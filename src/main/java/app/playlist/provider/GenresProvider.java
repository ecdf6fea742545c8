/*
 * Loads genre items by the playlist's name through MediaRecordDb, without using the order type or
 * the limit.
 */
package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 风格库
 */
class GenresProvider extends AbstractPlaylistProvider {
    @Override
    public int count(Context context, PlayListInfo playlist) {
        // Returns 0 whatever the number of genre items.
        return 0;
    }

    @Override
    public List loadItems(Context context, PlayListInfo playlist, int limit) {
        return MediaRecordDb.getGenreItems(context, playlist.name);
    }
}
