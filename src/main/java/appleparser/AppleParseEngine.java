package appleparser;

import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.parse.ParserFactory;

import java.util.regex.Pattern;

/**
 * Apple Music playlist and album links (music.apple.com/us/playlist/NAME/ID, /album/NAME/ID), read
 * from the music catalogue under the Apple Music id.
 */
public class AppleParseEngine implements ParserFactory.ParseEngine {
    private static final Pattern LINK = Pattern.compile("music\\.apple\\.com/(?:\\w+/)?(playlist|album)/[^/?]+/([\\w.-]+)");

    @Override
    public boolean accept(String url) {
        return ParserFactory.find(LINK, url, 2) != null;
    }

    @Override
    public TPlaylistInfo parse(String url) {
        return ParserFactory.fetchCatalogPlaylist(ParserFactory.find(LINK, url, 2), ParserFactory.find(LINK, url, 1));
    }
}
