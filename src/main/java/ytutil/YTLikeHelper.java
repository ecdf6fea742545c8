package ytutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTPlaylist;

import java.util.HashSet;
import java.util.Set;

/** The videos the user liked and the site playlists saved to the library, kept on the device. */
public class YTLikeHelper {
    private static final String PREFS = "yt_library";
    private static final String KEY_LIKED = "liked_videos";
    private static final String KEY_PLAYLISTS = "saved_playlists";

    public static boolean isLiked(Context context, YTItem item) {
        return item != null && contains(context, KEY_LIKED, item.videoId);
    }

    public static void setLiked(Context context, YTItem item, boolean liked) {
        if (item != null) {
            update(context, KEY_LIKED, item.videoId, liked);
        }
    }

    public static boolean isInLibrary(Context context, YTPlaylist playlist) {
        return playlist != null && contains(context, KEY_PLAYLISTS, playlist.playlistId);
    }

    public static void addToLibrary(Context context, YTPlaylist playlist) {
        update(context, KEY_PLAYLISTS, playlist.playlistId, true);
    }

    public static void removeFromLibrary(Context context, YTPlaylist playlist) {
        update(context, KEY_PLAYLISTS, playlist.playlistId, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean contains(Context context, String key, String id) {
        return id != null && prefs(context).getStringSet(key, new HashSet<>()).contains(id);
    }

    private static void update(Context context, String key, String id, boolean add) {
        if (id == null) {
            return;
        }
        Set<String> ids = new HashSet<>(prefs(context).getStringSet(key, new HashSet<>()));
        if (add) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        prefs(context).edit().putStringSet(key, ids).apply();
    }
}
