package recognizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvalia.music.base.identify.RecognizeResult;
import com.google.gson.Gson;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;
import java.util.Map;

/**
 * The recognition chain's local answers, looked up before any service is asked: the result found
 * earlier for a file, the streaming-site video found for a song, a video's counterpart id and the
 * Apple artist id bound to a Spotify artist id.
 */
public final class LocalRecognizer {
    private static final String RESULT = "result_";
    private static final String VIDEO = "video_";
    private static final String COUNTERPART = "counterpart_";
    private static final String ARTIST = "artist_";

    private LocalRecognizer() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("local_recognizer", Context.MODE_PRIVATE);
    }

    /** Drops the results of files that are gone. */
    public static void prepare(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(RESULT) && !new File(entry.getKey().substring(RESULT.length())).exists()) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    public static RecognizeResult recognize(Context context, String filePath) {
        String json = TextUtils.isEmpty(filePath) ? null : prefs(context).getString(RESULT + filePath, null);
        return json == null ? null : new Gson().fromJson(json, RecognizeResult.class);
    }

    public static void saveResult(Context context, String filePath, RecognizeResult result) {
        if (!TextUtils.isEmpty(filePath) && result != null) {
            prefs(context).edit().putString(RESULT + filePath, new Gson().toJson(result)).apply();
        }
    }

    public static String getCachedVideoId(Context context, MusicItemInfo item) {
        return prefs(context).getString(VIDEO + item.getQuery(), null);
    }

    public static void saveVideoId(Context context, MusicItemInfo item, String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            prefs(context).edit().putString(VIDEO + item.getQuery(), videoId).apply();
        }
    }

    public static String getCounterpartId(Context context, String ytVideoId) {
        return TextUtils.isEmpty(ytVideoId) ? null : prefs(context).getString(COUNTERPART + ytVideoId, null);
    }

    public static void saveCounterpartId(Context context, String ytVideoId, String counterpartId) {
        if (!TextUtils.isEmpty(ytVideoId) && !TextUtils.isEmpty(counterpartId)) {
            prefs(context).edit().putString(COUNTERPART + ytVideoId, counterpartId).apply();
        }
    }

    public static void bindIds(String appleArtistId, String spotifyArtistId) {
        if (!TextUtils.isEmpty(appleArtistId) && !TextUtils.isEmpty(spotifyArtistId)) {
            prefs(Framework.getContext()).edit().putString(ARTIST + spotifyArtistId, appleArtistId).apply();
        }
    }

    /** The Apple artist id bound to this id, or null when none is. */
    public static String mapToAppleArtistId(String artistId) {
        return TextUtils.isEmpty(artistId) ? null : prefs(Framework.getContext()).getString(ARTIST + artistId, null);
    }
}
