package tidalparser;

import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.parse.ParserFactory;

/**
 * The parse engine that RegisterParseTask registers for Tidal links. No code of the app reads that
 * site's playlists (it has no API client for it), so the engine takes no link.
 */
public class TidalParseEngine implements ParserFactory.ParseEngine {
    @Override
    public boolean accept(String url) {
        return false;
    }

    @Override
    public TPlaylistInfo parse(String url) {
        return null;
    }
}
