package api;

import android.text.TextUtils;

import com.dalmelia.lib.network.http.response.StringResponseHandler;
import com.galvalia.music.base.thirdapi.ArtistViewsInfo;
import com.galvalia.music.base.thirdapi.TApiListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.model.TSongInfo;

import java.lang.reflect.Type;
import java.util.List;

import http.HttpClientHolder;
import http.HttpRequest;
import okhttp3.Response;

/**
 * The music catalogue (albums, artists, songs, playlists) on the app's own music server, whose
 * address is the setting "music.server.base"; with no address set the source is off and every
 * request fails with code -1. Replies are JSON in the shape of the app's models.
 */
public final class ArtistApi {
    private static final Gson GSON = new Gson();
    private static final Type ALBUMS = new TypeToken<List<AlbumInfo>>() {}.getType();
    private static final Type ARTISTS = new TypeToken<List<ArtistInfo>>() {}.getType();
    private static final Type SONGS = new TypeToken<List<TSongInfo>>() {}.getType();

    private ArtistApi() {
    }

    /** The catalogue an id belongs to, read from its shape: "spotify", "apple" or "youtube". */
    public static String getServiceName(String thirdId) {
        return AlbumInfo.getApiSourceByThirdId(thirdId);
    }

    public static String getApiSource(String thirdId) {
        return AlbumInfo.getApiSourceByThirdId(thirdId);
    }

    public static void fetchAlbum(String albumId, TApiListener listener) {
        request(base(), "album", AlbumInfo.class, listener, "id", albumId);
    }

    public static void fetchArtist(String artistId, TApiListener listener) {
        getArtistInfo(artistId, listener);
    }

    public static void getArtistInfo(String artistId, TApiListener listener) {
        request(base(), "artist", ArtistInfo.class, listener, "id", artistId);
    }

    public static void fetchSongInfo(String trackId, TApiListener listener) {
        request(base(), "track", TSongInfo.class, listener, "id", trackId);
    }

    public static void getPlaylist(TPlaylistInfo playlistInfo, TApiListener<TPlaylistInfo> listener) {
        request(base(), "playlist", TPlaylistInfo.class, listener, "id", playlistInfo.thirdId,
                "type", playlistInfo.playlistType);
    }

    public static void getArtistAlbums(String artistId, TApiListener listener) {
        request(base(), "artist/albums", ALBUMS, listener, "id", artistId);
    }

    public static void requestArtistAlbums(String artistId, TApiListener listener) {
        getArtistAlbums(artistId, listener);
    }

    public static void getArtistViews(String artistId, TApiListener<ArtistViewsInfo> listener) {
        request(base(), "artist/views", ArtistViewsInfo.class, listener, "id", artistId);
    }

    public static void searchAlbums(String query, TApiListener listener) {
        request(base(), "search/albums", ALBUMS, listener, "q", query);
    }

    public static void searchArtists(String query, TApiListener listener) {
        request(base(), "search/artists", ARTISTS, listener, "q", query);
    }

    public static void searchSongs(String query, int limit, TApiListener listener) {
        request(base(), "search/songs", SONGS, listener, "q", query, "limit", String.valueOf(limit));
    }

    private static String base() {
        return System.getProperty("music.server.base", "");
    }

    /** GETs base/path with the name/value params and hands the parsed reply to the listener. */
    static void request(String base, String path, Type type, TApiListener listener, String... params) {
        HttpRequest request = newRequest(base, path, params);
        String url = TextUtils.isEmpty(base) ? path : base + "/" + path;
        if (request == null) {
            listener.onError(url, -1, "no address set for " + path);
            return;
        }
        // Callers hop to the UI thread themselves, and some wait on a latch for the reply.
        request.enqueue(new StringResponseHandler() {
            @Override
            public boolean isCallbackOnMain() {
                return false;
            }

            @Override
            public void onSuccess(int statusCode, String body) {
                Object data;
                try {
                    data = GSON.fromJson(body, type);
                } catch (RuntimeException e) {
                    onFailure(-1, "parse error: " + e.getMessage());
                    return;
                }
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                listener.onError(url, statusCode, message);
            }
        });
    }

    /** The same request on the calling thread; null when the source is off or the request fails. */
    static <T> T requestSync(String base, String path, Type type, String... params) {
        HttpRequest request = newRequest(base, path, params);
        if (request == null) {
            return null;
        }
        try (Response response = HttpClientHolder.getInstance().getClient()
                .newCall(request.buildRequest()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return GSON.fromJson(response.body().string(), type);
        } catch (Exception e) {
            return null;
        }
    }

    private static HttpRequest newRequest(String base, String path, String... params) {
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        HttpRequest request = HttpClientHolder.getInstance().newRequest()
                .setUrl(base.replaceAll("/+$", "") + "/" + path);
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                request.addParam(params[i], params[i + 1]);
            }
        }
        return request;
    }
}
