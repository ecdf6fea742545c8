package parser;

import com.torlabex.download.engine.model.SourceInfo;

/**
 * The last-resort parser: the yt-dlp engine (VideoParser) describes the page. Callers run it only
 * when the engine is ready.
 */
public class FallbackParser extends BaseParser {
    @Override
    public SourceInfo parse(String url, boolean withAudioInfo) throws Exception {
        return VideoParser.parseNow(url);
    }
}
