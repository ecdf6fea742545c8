package subtitle;

import android.content.Context;

import app.player.SubtitleLanguage;
import app.player.SubtitleSuggestion;

import com.dalmelia.lib.logger.SLogger;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The languages subtitles are searched and translated in, and the subtitle service's search
 * suggestions.
 */
public abstract class SubtitleCatalog {
    private static final String[] CODES = {"en", "es", "pt", "fr", "de", "it", "nl", "pl", "ru",
            "uk", "tr", "ar", "fa", "hi", "bn", "id", "ms", "vi", "th", "zh", "ja", "ko"};

    /** A new, changeable list on each call. */
    public static List<SubtitleLanguage> getLanguages(Context context) {
        List<SubtitleLanguage> languages = new ArrayList<>();
        for (String code : CODES) {
            languages.add(SubtitleLanguage.of(code));
        }
        return languages;
    }

    /**
     * GET {base}/suggest?query= answers a JSON array of titles, each with its name and year. Blocks;
     * with no service set, or on an error, the list is empty.
     */
    public static List<SubtitleSuggestion> getSuggestions(String query) {
        List<SubtitleSuggestion> suggestions = new ArrayList<>();
        String base = System.getProperty("subtitle.search.base");
        HttpUrl url = base == null ? null : HttpUrl.parse(base + "/suggest");
        if (url == null) {
            return suggestions;
        }
        Request request = new Request.Builder()
                .url(url.newBuilder().addQueryParameter("query", query).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                JSONArray array = new JSONArray(response.body().string());
                for (int i = 0; i < array.length(); i++) {
                    SubtitleSuggestion suggestion = new SubtitleSuggestion();
                    suggestion.name = array.getJSONObject(i).getString("name");
                    suggestion.year = array.getJSONObject(i).optInt("year");
                    suggestions.add(suggestion);
                }
            }
        } catch (Exception e) {
            SLogger.d("subtitle suggestions error", e);
        }
        return suggestions;
    }
}
