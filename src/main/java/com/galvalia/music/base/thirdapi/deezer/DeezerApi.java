/*
 * Reads Deezer radio data: genres with their stations, top stations, and the tracks of one
 * station. Lookups for categories and top stations check CacheManager first and then the network,
 * storing successful non-empty results with a lifetime; the synchronous getters fall back to JSON
 * files bundled in assets instead. Responses are parsed from their "data" array into
 * TRadioCategory, TRadioInfo and TSongInfo objects. Every fetch method requires a non-null
 * listener, and parse failures reach the same onError path as HTTP failures, with code -1.
 */
package com.galvalia.music.base.thirdapi.deezer;


import http.HttpClientHolder;

import android.text.TextUtils;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.TRadioCategory;
import com.galvalia.music.base.thirdapi.TRadioInfo;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.network.http.response.StringResponseHandler;
import com.dalmelia.lib.uitls.CacheManager;
import com.dalmelia.lib.uitls.FileUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deezer's radio API. The base address is the setting "music.deezer.base".
 */
public abstract class DeezerApi {

    /**
     * The property is read on every call, so a value set at runtime takes effect on the next
     * request.
     */
    static String baseUrl() {
        return System.getProperty("music.deezer.base", "https://api.deezer.com");
    }

    /**
     * Returns an empty list when the asset cannot be opened or read, or when it is empty.
     */
    private static List loadBundledCategories() {
        List<TRadioCategory> categoryList = new ArrayList<>();
        try {
            String json = FileUtils.streamToString(Framework.getContext().getResources().getAssets().open("deezer/category.json"));
            if (!TextUtils.isEmpty(json)) {
                Type listType = new TypeToken<List<TRadioCategory>>() {
                }.getType();
                categoryList = new Gson().fromJson(json, listType);
            }
        } catch (IOException ignored) {
        }
        return categoryList;
    }

    /**
     * Serves the categories cached by fetchRadioCategories when present, otherwise the bundled
     * asset list; it never touches the network.
     */
    public static List getRadioCategories() {
        List<TRadioCategory> categories = (List<TRadioCategory>) CacheManager.getInstance().getObject("key_deezer_radio_category", List.class, new Class[]{TRadioCategory.class});
        if (CollectionUtils.isEmpty(categories)) {
            categories = loadBundledCategories();
        }
        return categories;
    }

    /**
     * Follows the same pattern for top stations, using the cache that the first page of
     * fetchTopRadios fills.
     */
    public static List getTopRadios() {
        List<TRadioInfo> radioList = (List<TRadioInfo>) CacheManager.getInstance().getObject("key_top_radio_list", List.class, new Class[]{TRadioInfo.class});
        if (CollectionUtils.isEmpty(radioList)) {
            radioList = loadBundledTopRadios();
        }
        return radioList;
    }

    /**
     * Returns an empty list when the "deezer/top.json" asset is missing or empty.
     */
    public static List loadBundledTopRadios() {
        List<TRadioInfo> topList = new ArrayList<>();
        try {
            String json = FileUtils.streamToString(Framework.getContext().getResources().getAssets().open("deezer/top.json"));
            if (!TextUtils.isEmpty(json)) {
                Type listType = new TypeToken<List<TRadioInfo>>() {
                }.getType();
                topList = new Gson().fromJson(json, listType);
            }
        } catch (IOException ignored) {
        }
        return topList;
    }

    /**
     * getString throws when a key is missing, and the exception propagates to the list parser
     * above parseTrack. An id of "302127" becomes "dz_302127".
     */
    private static AlbumInfo parseAlbum(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        AlbumInfo album = new AlbumInfo();
        album.thirdAlbumId = prefixDeezerId(jsonObject.getString("id"));
        album.name = jsonObject.getString("title");
        album.artworkUrl = jsonObject.getString("cover_medium");
        return album;
    }

    private static ArtistInfo parseArtist(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        ArtistInfo artist = new ArtistInfo();
        artist.thirdArtistId = prefixDeezerId(jsonObject.getString("id"));
        artist.name = jsonObject.getString("name");
        artist.avatarUrl = jsonObject.getString("picture_big");
        return artist;
    }

    /**
     * A failing entry stops the loop and is logged. Categories parsed before it are still
     * returned, so a malformed response yields a shorter list rather than an error.
     */
    private static List parseCategoryList(JSONArray jsonArray) {
        List categories = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TRadioCategory category = new TRadioCategory();
                category.id = jsonObject.getString("id");
                category.title = jsonObject.getString("title");
                // Each genre object carries its own "radios" array, parsed by the same rules as
                // the top list.
                category.tRadioInfoList = parseRadioList(jsonObject.getJSONArray("radios"));
                categories.add(category);
            }
        } catch (Exception ex) {
            SLogger.eu("parse radio category list error", ex);
        }

        return categories;
    }

    /**
     * Follows the same partial-result rule: parsing stops at the first track that throws, for
     * example one missing "rank", and the earlier tracks are kept.
     */
    private static List parseTrackList(JSONArray jsonArray) {
        List songs = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TSongInfo songInfo = parseTrack(jsonObject);
                songs.add(songInfo);
            }
        } catch (Exception ex) {
            SLogger.eu("parse radio category list error", ex);
        }

        return songs;
    }

    private static List parseRadioList(JSONArray jsonArray) {
        List radios = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TRadioInfo radio = new TRadioInfo();
                // Radio ids keep their raw form, unlike track, album and artist ids, which gain
                // the "dz_" prefix.
                radio.radioId = jsonObject.getString("id");
                radio.title = jsonObject.getString("title");
                radio.artworkUrl = jsonObject.getString("picture_big");
                radio.trackListUrl = jsonObject.getString("tracklist");
                radios.add(radio);
            }
        } catch (Exception ex) {
            SLogger.eu("parse radio list error", ex);
        }

        return radios;
    }

    /**
     * Required keys (id, title_short, artist, album, rank) throw when absent; optional ones fall
     * back to 0 or "". Duration arrives in seconds, so 215 becomes 215000 ms.
     */
    private static TSongInfo parseTrack(JSONObject jsonObject) throws JSONException {
        TSongInfo trackInfo = new TSongInfo();
        trackInfo.thirdTrackId = prefixDeezerId(jsonObject.getString("id"));
        trackInfo.trackName = jsonObject.getString("title_short");
        trackInfo.artistInfo = parseArtist(jsonObject.getJSONObject("artist"));
        trackInfo.albumInfo = parseAlbum(jsonObject.getJSONObject("album"));
        trackInfo.durationInMillis = jsonObject.optInt("duration") * 1000L;
        trackInfo.isrc = jsonObject.optString("isrc");
        trackInfo.releaseDate = jsonObject.optString("release_date");
        trackInfo.trackNumber = jsonObject.optInt("track_position");
        trackInfo.rank = jsonObject.getString("rank");

        // Copies album and artist fields onto the track itself, so artwork, album name and artist
        // name can be read without the nested objects.
        if (trackInfo.albumInfo != null) {
            trackInfo.artworkUrl = trackInfo.albumInfo.artworkUrl;
            trackInfo.albumName = trackInfo.albumInfo.name;
        }
        if (trackInfo.artistInfo != null) {
            trackInfo.artistName = trackInfo.artistInfo.name;
        }
        return trackInfo;
    }

    /**
     * Throws at once on a null listener. A non-empty cached list is delivered synchronously on the
     * calling thread, with no request made.
     */
    public static void fetchRadioCategories(TApiListener listener) {
        if (listener == null) {
            throw new RuntimeException("listener should not be null");
        }

        List<TRadioCategory> list = (List<TRadioCategory>) CacheManager.getInstance().getObject("key_deezer_radio_category", List.class, new Class[]{TRadioCategory.class});
        if (!CollectionUtils.isEmpty(list)) {
            listener.onSuccess(list);
            return;
        }

        HttpClientHolder.getInstance().newRequest().setUrl(baseUrl() + "/radio/genres").enqueue(new StringResponseHandler() {
            @Override
            public void onFailure(int code, String error) {
                listener.onError(baseUrl() + "/radio/genres", code, error);
            }

            @Override
            public void onSuccess(int statusCode, String body) {
                // The listener hears the result before caching happens. An empty list is delivered
                // as success but not cached, so the next call asks the network again. The lifetime
                // value 604800 is 60·60·24·7.
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    List categories = parseCategoryList(jsonObject.getJSONArray("data"));
                    listener.onSuccess(categories);
                    if (!CollectionUtils.isEmpty(categories)) {
                        CacheManager.getInstance().putObjectWithTtl("key_deezer_radio_category", (ArrayList<TRadioCategory>) categories, 60 * 60 * 24 * 7);
                    }
                } catch (JSONException ex) {
                    // A body that is not JSON or lacks "data" goes through this handler's own
                    // onFailure, so listener.onError gets code -1 with the genres URL.
                    onFailure(-1, "parse radio category error");
                }
            }

            @Override
            public boolean isCallbackOnMain() {
                return false;
            }
        });
    }

    /**
     * Not cached: each call requests up to 10 tracks, the limit in the query string, for the given
     * station id.
     */
    public static void fetchRadioTracks(String radioId, TApiListener listener) {
        if (listener == null) {
            throw new RuntimeException("listener should not be null");
        }

        HttpClientHolder.getInstance().newRequest().setUrl(String.format(baseUrl() + "/radio/%s/tracks?limit=10", radioId))
                .enqueue(new StringResponseHandler() {
                    @Override
                    public void onFailure(int code, String error) {
                        listener.onError(String.format(baseUrl() + "/radio/%s/tracks?limit=10", radioId), code, error);
                    }

                    @Override
                    public void onSuccess(int statusCode, String body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            List<TSongInfo> trackList = parseTrackList(jsonObject.getJSONArray("data"));
                            listener.onSuccess(trackList);
                        } catch (JSONException ex) {
                            // Parse failures reach listener.onError as code -1, the same path as
                            // HTTP failures.
                            onFailure(-1, "parse radio track list error");
                        }
                    }
                });
    }

    public static void fetchTopRadios(int index, TApiListener listener) {
        if (listener == null) {
            throw new RuntimeException("listener should not be null");
        }

        // The cache key does not include index, so the cache is used only for the first page.
        List<TRadioInfo> radioInfoList = index == 0 ? (List<TRadioInfo>) CacheManager.getInstance().getObject("key_top_radio_list", List.class, new Class[]{TRadioInfo.class}) : null;
        if (!CollectionUtils.isEmpty(radioInfoList)) {
            listener.onSuccess(radioInfoList);
            return;
        }

        HttpClientHolder.getInstance().newRequest().setUrl(String.format(baseUrl() + "/radio/top?output=json&index=%s", index))
                .enqueue(new StringResponseHandler() {
                    @Override
                    public void onFailure(int code, String error) {
                        listener.onError(String.format(baseUrl() + "/radio/top?output=json&index=%s", index),
                                code, error);
                    }

                    @Override
                    public void onSuccess(int statusCode, String body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            List radios = parseRadioList(jsonObject.getJSONArray("data"));
                            listener.onSuccess(radios);
                            // Writes the cache only for index 0 with a non-empty result, using
                            // lifetime 86400 (60·60·24), which matches the read above.
                            if (index == 0 && !CollectionUtils.isEmpty(radios)) {
                                CacheManager.getInstance().putObjectWithTtl("key_top_radio_list", (ArrayList<TRadioInfo>) radios, 60 * 60 * 24);
                            }
                        } catch (JSONException ex) {
                            onFailure(-1, "parse top radio list error");
                        }
                    }
                });
    }

    /**
     * Namespaces raw ids by source: "14" becomes "dz_14", and a null id becomes "dz_null" through
     * string concatenation.
     */
    public static String prefixDeezerId(String thirdId) {
        return "dz_" + thirdId;
    }
}
