package playback;

import android.content.Context;

import com.torlabex.download.engine.db.PlayListInfo;

/**
 * Remembers which of the user's playlists playback was last started from, and when.
 */
public final class OfflineTrackSource {
    private OfflineTrackSource() {
    }

    public static void setPlaylistSource(Context context, PlayListInfo playListInfo) {
        context.getSharedPreferences("playback_source", Context.MODE_PRIVATE).edit()
                .putLong("playlist_id", playListInfo.id)
                .putLong("start_time", System.currentTimeMillis())
                .apply();
    }
}
