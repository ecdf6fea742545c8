package spotifyparser;

import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.parse.ParserFactory;

import java.util.regex.Pattern;

import api.CoverFetcher;

/**
 * Spotify playlist and album links (open.spotify.com/playlist/ID, /album/ID), read from the music
 * catalogue under the Spotify id.
 */
public class SpotifyParseEngine implements ParserFactory.ParseEngine {
    private static final Pattern LINK = Pattern.compile("spotify\\.com/(?:[\\w-]+/)?(playlist|album)/(\\w+)");

    @Override
    public boolean accept(String url) {
        return ParserFactory.find(LINK, url, 2) != null;
    }

    @Override
    public TPlaylistInfo parse(String url) {
        return ParserFactory.fetchCatalogPlaylist(CoverFetcher.toThirdId(ParserFactory.find(LINK, url, 2)),
                ParserFactory.find(LINK, url, 1));
    }
}
