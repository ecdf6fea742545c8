package source;

/**
 * Turns a Spotify id into the app's own third-party id: the "sp_" prefix is what ArtistInfo and
 * AlbumInfo read the source from.
 */
public final class CoverFetcher {

    private CoverFetcher() {
    }

    public static String toThirdId(String spotifyId) {
        return "sp_" + spotifyId;
    }
}
