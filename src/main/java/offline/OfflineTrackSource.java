package offline;

import android.content.Context;

import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * What the library keeps offline: the artists stored on the device, and the playlists the user
 * exported, with the time of their last export.
 */
public final class OfflineTrackSource {
    private OfflineTrackSource() {
    }

    /** The stored artists with a name, by name, at most 100. */
    public static List getTracks(Context context) {
        return AlbumArtistDao.queryAlbumArtists(context, "name is not null", null, "name LIMIT 100");
    }

    public static void recordExport(Context context, PlayListInfo playListInfo) {
        context.getSharedPreferences("offline_export", Context.MODE_PRIVATE).edit()
                .putLong(String.valueOf(playListInfo.uniqueId), System.currentTimeMillis()).apply();
    }

    /** Records this playlist as the source of what plays now, with the time playing began. */
    public static void setPlaylistSource(Context context, PlayListInfo playListInfo) {
        context.getSharedPreferences("offline_played", Context.MODE_PRIVATE).edit()
                .putLong(String.valueOf(playListInfo.uniqueId), System.currentTimeMillis()).apply();
    }

    /** Stores the artist on the device, so it is among the stored artists. */
    public static void recordArtist(Context context, ArtistInfo artist) {
        AlbumArtistDao.saveArtist(context, artist);
    }
}
