package history;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The search keywords the user entered and the ids of the videos they played from the search
 * screens, newest first, kept in shared preferences. Each change is announced on CONTENT_URI.
 */
public class SearchHistoryStore {
    /** Notified (ContentResolver.notifyChange) whenever either list changes. */
    public static final Uri CONTENT_URI = Uri.parse("content://com.elrelor.search.history/history");

    private static final String PREFS = "search_history";
    private static final String KEY_KEYWORDS = "keywords";
    private static final String KEY_RECENT = "recent_video_ids";
    private static final int MAX_SIZE = 20;

    private static List<String> sKeywords;
    private static List<String> sRecentIds;

    /** Reads both lists into memory. */
    public static synchronized void load(Context context) {
        sKeywords = read(context, KEY_KEYWORDS);
        sRecentIds = read(context, KEY_RECENT);
    }

    private static List<String> read(Context context, String key) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // a damaged list starts over
        }
        return list;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void save(Context context) {
        prefs(context).edit()
                .putString(KEY_KEYWORDS, new JSONArray(sKeywords).toString())
                .putString(KEY_RECENT, new JSONArray(sRecentIds).toString())
                .apply();
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    private static void ensureLoaded(Context context) {
        if (sKeywords == null) {
            load(context);
        }
    }

    private static void push(List<String> list, String value) {
        list.remove(value);
        list.add(0, value);
        while (list.size() > MAX_SIZE) {
            list.remove(list.size() - 1);
        }
    }

    /** Records a keyword; an empty one is ignored. */
    public static synchronized void add(Context context, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return;
        }
        ensureLoaded(context);
        push(sKeywords, keyword.trim());
        save(context);
    }

    public static synchronized List<String> getHistory(Context context) {
        ensureLoaded(context);
        return new ArrayList<>(sKeywords);
    }

    /** Removes a keyword, or a played video id, from the history. */
    public static synchronized void remove(Context context, String value) {
        ensureLoaded(context);
        if (sKeywords.remove(value) | sRecentIds.remove(value)) {
            save(context);
        }
    }

    public static synchronized void addRecentPlayed(Context context, String videoId) {
        if (videoId == null || videoId.isEmpty()) {
            return;
        }
        ensureLoaded(context);
        push(sRecentIds, videoId);
        save(context);
    }

    public static synchronized List<String> getRecentVideoIds(Context context) {
        ensureLoaded(context);
        return new ArrayList<>(sRecentIds);
    }

    /** Forgets the played videos. */
    public static synchronized void clearHistory(Context context) {
        ensureLoaded(context);
        sRecentIds.clear();
        save(context);
    }

    /** Drops the lists held in memory; the next read loads them again. */
    public static synchronized void clearHistoryCache(Context context) {
        sKeywords = null;
        sRecentIds = null;
    }
}
