package api;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.TCategory;
import com.google.gson.reflect.TypeToken;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.model.TSongInfo;

import java.util.List;

import model.PagedResult;
import model.PlaylistPage;

/**
 * The Spotify-sourced catalogue (tracks, artists, categories) behind the music server whose
 * address is the setting "music.spotify.base"; with no address set the source is off: requests
 * fail with code -1 and the blocking lookups return null.
 */
public final class CoverFetcher {

    private CoverFetcher() {
    }

    /** The app's own third-party id of a Spotify id: the "sp_" prefix is what marks the source. */
    public static String toThirdId(String spotifyId) {
        return "sp_" + spotifyId;
    }

    public static void fetchTrackInfo(String spotifyId, TApiListener listener) {
        ArtistApi.request(base(), "track", TSongInfo.class, listener, "id", spotifyId);
    }

    public static void getArtistInfo(String artistId, TApiListener<ArtistInfo> listener) {
        ArtistApi.request(base(), "artist", ArtistInfo.class, listener, "id", artistId);
    }

    public static void searchArtists(String query, TApiListener<List<ArtistInfo>> listener) {
        ArtistApi.request(base(), "search/artists", new TypeToken<List<ArtistInfo>>() {}.getType(),
                listener, "q", query);
    }

    public static void searchSongs(String query, int limit, TApiListener<List<TSongInfo>> listener) {
        ArtistApi.request(base(), "search/songs", new TypeToken<List<TSongInfo>>() {}.getType(),
                listener, "q", query, "limit", String.valueOf(limit));
    }

    /** One page of a category's playlists. */
    public static void fetchCategoryPage(TCategory category, int offset, int limit,
                                         TApiListener<PlaylistPage> listener) {
        ArtistApi.request(base(), "category/playlists", PlaylistPage.class, listener, "id", category.id,
                "offset", String.valueOf(offset), "limit", String.valueOf(limit));
    }

    /** One page of the categories, on the calling thread; null on failure. */
    public static PagedResult fetchCategoryPage(int offset, int limit) {
        return ArtistApi.requestSync(base(), "categories", PagedResult.class,
                "offset", String.valueOf(offset), "limit", String.valueOf(limit));
    }

    /** The artists like the given one, on the calling thread; null on failure. */
    public static List<ArtistInfo> getSimilarArtists(String artistId) {
        return ArtistApi.requestSync(base(), "artist/similar",
                new TypeToken<List<ArtistInfo>>() {}.getType(), "id", artistId);
    }

    /** The id of the first artist found under the name, on the calling thread; null if none. */
    public static String findArtistIdByName(String name) {
        List<ArtistInfo> artists = ArtistApi.requestSync(base(), "search/artists",
                new TypeToken<List<ArtistInfo>>() {}.getType(), "q", name, "limit", "1");
        return artists == null || artists.isEmpty() ? null : artists.get(0).thirdArtistId;
    }

    private static String base() {
        return System.getProperty("music.spotify.base", "");
    }
}
