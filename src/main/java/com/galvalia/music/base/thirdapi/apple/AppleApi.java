package com.galvalia.music.base.thirdapi.apple;

import android.text.TextUtils;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.model.TSongInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import http.HttpClientHolder;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Apple Music catalogue lookups (songs and artists), signed with the token of
 * AppleTokenManager. The base address is the setting "music.apple.base".
 */
public abstract class AppleApi {

    public static final String DEFAULT_STOREFRONT = "us";
    private static final int ARTWORK_SIZE = 600;

    static String baseUrl() {
        return System.getProperty("music.apple.base", "https://api.music.apple.com");
    }

    public static boolean isEnabled() {
        return !TextUtils.isEmpty(AppleTokenManager.getToken());
    }

    public static void searchSongs(String query, TApiListener<List<TSongInfo>> listener) {
        searchSongs(query, 10, listener);
    }

    public static void searchSongs(String query, int limit, TApiListener<List<TSongInfo>> listener) {
        String url = String.format("%s/v1/catalog/%s/search?types=songs&limit=%d&term=%s", baseUrl(),
                DEFAULT_STOREFRONT, limit, URLEncoder.encode(query == null ? "" : query));
        request(url, listener, json -> parseSongs(json.getJSONObject("results").optJSONObject("songs")));
    }

    /**
     * The best match of the query, or an error when nothing matches.
     */
    public static void searchSong(String query, TApiListener<TSongInfo> listener) {
        searchSongs(query, 1, new TApiListener<List<TSongInfo>>() {
            @Override
            public void onSuccess(List<TSongInfo> data) {
                if (data == null || data.isEmpty()) {
                    listener.onError(query, 404, "no song found");
                } else {
                    listener.onSuccess(data.get(0));
                }
            }

            @Override
            public void onError(String request, int code, String message) {
                listener.onError(request, code, message);
            }
        });
    }

    public static void searchArtist(String name, TApiListener<ArtistInfo> listener) {
        String url = String.format("%s/v1/catalog/%s/search?types=artists&limit=1&term=%s", baseUrl(),
                DEFAULT_STOREFRONT, URLEncoder.encode(name == null ? "" : name));
        request(url, listener, json -> {
            JSONObject artists = json.getJSONObject("results").optJSONObject("artists");
            JSONArray data = artists == null ? null : artists.optJSONArray("data");
            if (data == null || data.length() == 0) {
                throw new JSONException("no artist found");
            }
            return parseArtist(data.getJSONObject(0));
        });
    }

    /**
     * The song of an Apple Music id, with its artist and album.
     */
    public static void fetchSongInfo(String appleMusicId, TApiListener<TSongInfo> listener) {
        String url = String.format("%s/v1/catalog/%s/songs/%s?include=artists,albums", baseUrl(),
                DEFAULT_STOREFRONT, appleMusicId);
        request(url, listener, json -> firstSong(json));
    }

    public static void fetchSongByIsrc(String isrc, TApiListener<TSongInfo> listener) {
        lookupByIsrc(isrc, DEFAULT_STOREFRONT, null, listener);
    }

    /**
     * The song of an ISRC in a storefront, its names in the given language when the catalogue
     * has them.
     */
    public static void lookupByIsrc(String isrc, String storefront, String languageTag, TApiListener<TSongInfo> listener) {
        String url = String.format("%s/v1/catalog/%s/songs?filter[isrc]=%s", baseUrl(),
                TextUtils.isEmpty(storefront) ? DEFAULT_STOREFRONT : storefront.toLowerCase(), isrc);
        if (!TextUtils.isEmpty(languageTag)) {
            url += "&l=" + languageTag;
        }
        request(url, listener, AppleApi::firstSong);
    }

    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    private static <T> void request(String url, TApiListener<T> listener, Parser<T> parser) {
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .header("Authorization", "Bearer " + AppleTokenManager.getToken())
                    .header("Origin", "https://music.apple.com")
                    .get().build();
        } catch (IllegalArgumentException e) {
            listener.onError(url, -1, e.getMessage());
            return;
        }
        HttpClientHolder.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                listener.onError(url, -1, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                int code = response.code();
                response.close();
                if (code == 401 || code == 403) {
                    // An expired token: ask for a new one for the next call.
                    AppleTokenManager.refreshTokenThrottled();
                }
                if (code != 200) {
                    listener.onError(url, code, body);
                    return;
                }
                T result;
                try {
                    result = parser.parse(new JSONObject(body));
                } catch (JSONException e) {
                    listener.onError(url, -1, e.getMessage());
                    return;
                }
                listener.onSuccess(result);
            }
        });
    }

    private static TSongInfo firstSong(JSONObject json) throws JSONException {
        List<TSongInfo> songs = parseSongs(json);
        if (songs.isEmpty()) {
            throw new JSONException("no song found");
        }
        return songs.get(0);
    }

    private static List<TSongInfo> parseSongs(JSONObject json) throws JSONException {
        List<TSongInfo> list = new ArrayList<>();
        JSONArray data = json == null ? null : json.optJSONArray("data");
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.length(); i++) {
            list.add(parseSong(data.getJSONObject(i)));
        }
        return list;
    }

    static String artworkUrl(JSONObject attributes) {
        JSONObject artwork = attributes.optJSONObject("artwork");
        if (artwork == null) {
            return null;
        }
        return artwork.optString("url").replace("{w}", String.valueOf(ARTWORK_SIZE)).replace("{h}", String.valueOf(ARTWORK_SIZE));
    }

    private static TSongInfo parseSong(JSONObject item) throws JSONException {
        JSONObject attributes = item.getJSONObject("attributes");
        TSongInfo song = new TSongInfo();
        song.thirdTrackId = item.getString("id");
        song.trackName = attributes.getString("name");
        song.artistName = attributes.optString("artistName");
        song.albumName = attributes.optString("albumName");
        song.isrc = attributes.optString("isrc");
        song.durationInMillis = attributes.optLong("durationInMillis");
        song.releaseDate = attributes.optString("releaseDate");
        song.trackNumber = attributes.optInt("trackNumber");
        song.artworkUrl = artworkUrl(attributes);

        JSONObject relationships = item.optJSONObject("relationships");
        JSONObject artists = relationships == null ? null : relationships.optJSONObject("artists");
        JSONArray artistData = artists == null ? null : artists.optJSONArray("data");
        if (artistData != null && artistData.length() > 0) {
            JSONObject artist = artistData.getJSONObject(0);
            song.artistInfo = artist.has("attributes") ? parseArtist(artist) : new ArtistInfo(artist.getString("id"), song.artistName);
        } else {
            song.artistInfo = new ArtistInfo(null, song.artistName);
        }
        song.artistInfo.apiSource = "apple";

        AlbumInfo album = new AlbumInfo();
        JSONObject albums = relationships == null ? null : relationships.optJSONObject("albums");
        JSONArray albumData = albums == null ? null : albums.optJSONArray("data");
        if (albumData != null && albumData.length() > 0) {
            album.thirdAlbumId = albumData.getJSONObject(0).getString("id");
        }
        album.name = song.albumName;
        album.artworkUrl = song.artworkUrl;
        album.artist = song.artistName;
        album.releaseDate = song.releaseDate;
        album.apiSource = "apple";
        song.albumInfo = album;
        return song;
    }

    private static ArtistInfo parseArtist(JSONObject item) throws JSONException {
        JSONObject attributes = item.getJSONObject("attributes");
        ArtistInfo artist = new ArtistInfo(item.getString("id"), attributes.getString("name"));
        artist.avatarUrl = artworkUrl(attributes);
        artist.apiSource = "apple";
        return artist;
    }
}
