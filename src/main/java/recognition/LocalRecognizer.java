package recognition;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvalia.music.base.identify.RecognizeResult;
import com.google.gson.Gson;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

/**
 * Local memory of what was recognized or looked up before, so it is not asked for again: the
 * result per audio file, the streaming-site video id per song, a video's counterpart id, and the
 * store's artist id per chart artist id. Kept in one preference file.
 */
public abstract class LocalRecognizer {
    private static final String PREFS = "local_recognizer";
    private static final String RESULT = "result:";
    private static final String VIDEO = "video:";
    private static final String COUNTERPART = "counterpart:";
    private static final String ARTIST = "artist:";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Loads the store off the main thread at start, so the first lookup does not wait for disk. */
    public static void prepare(Context context) {
        prefs(context).getAll();
    }

    /** The result saved for this file, or null. */
    public static RecognizeResult recognize(Context context, String path) {
        if (TextUtils.isEmpty(path)) return null;
        String json = prefs(context).getString(RESULT + path, null);
        return json == null ? null : new Gson().fromJson(json, RecognizeResult.class);
    }

    public static void saveResult(Context context, String path, RecognizeResult result) {
        if (TextUtils.isEmpty(path) || result == null) return;
        prefs(context).edit().putString(RESULT + path, new Gson().toJson(result)).apply();
    }

    /** The video id saved for this song (keyed by its search query), or null. */
    public static String getCachedVideoId(Context context, MusicItemInfo info) {
        if (info == null) return null;
        return prefs(context).getString(VIDEO + info.getQuery(), null);
    }

    public static void saveVideoId(Context context, MusicItemInfo info, String videoId) {
        if (info == null || TextUtils.isEmpty(videoId)) return;
        prefs(context).edit().putString(VIDEO + info.getQuery(), videoId).apply();
    }

    public static String getCounterpartId(Context context, String videoId) {
        if (TextUtils.isEmpty(videoId)) return null;
        return prefs(context).getString(COUNTERPART + videoId, null);
    }

    public static void saveCounterpartId(Context context, String videoId, String counterpartId) {
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(counterpartId)) return;
        prefs(context).edit().putString(COUNTERPART + videoId, counterpartId).apply();
    }

    /** Remembers that a chart's artist id and the store's artist id name one artist. */
    public static void bindIds(String appleArtistId, String otherArtistId) {
        if (TextUtils.isEmpty(appleArtistId) || TextUtils.isEmpty(otherArtistId)) return;
        prefs(Framework.getContext()).edit().putString(ARTIST + otherArtistId, appleArtistId).apply();
    }

    /** The store's artist id bound to this id, or null. */
    public static String mapToAppleArtistId(String otherArtistId) {
        if (TextUtils.isEmpty(otherArtistId)) return null;
        return prefs(Framework.getContext()).getString(ARTIST + otherArtistId, null);
    }
}
