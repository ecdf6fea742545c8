package parser;

import com.torlabex.download.engine.model.SourceInfo;

import org.json.JSONException;

import java.io.IOException;

/**
 * The last-resort parser: the yt-dlp engine (VideoParser) describes the page. Callers run it only
 * when the engine is ready; a page it cannot read gives null.
 */
public class FallbackParser extends BaseParser {
    @Override
    public SourceInfo parse(String url, boolean withAudioInfo) throws JSONException {
        try {
            return VideoParser.parseNow(url);
        } catch (IOException e) {
            // The engine could not read the page: no result, as the callers expect.
            return null;
        }
    }
}
