package com.torlabex.download.engine.util;

import android.net.Uri;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Search suggestions for the streaming site from the suggest service. Blocking: call it off the
 * UI thread. The system property "suggest.host" points it at another server.
 */
public class GoogleSuggestHelper {
    private static final OkHttpClient sClient = new OkHttpClient();

    /** The suggestions for the query; empty when there are none or the request fails. */
    public static List<String> suggest(String query) {
        List<String> result = new ArrayList<>();
        String url = System.getProperty("suggest.host", "https://suggestqueries.google.com") + "/complete/search?client=firefox&ds=yt&q=" + Uri.encode(query);
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                JSONArray suggestions = new JSONArray(response.body().string()).getJSONArray(1);
                for (int i = 0; i < suggestions.length(); i++) {
                    result.add(suggestions.getString(i));
                }
            }
        } catch (Exception e) {
            // no suggestions
        }
        return result;
    }
}
