package parser;

import com.torlabex.download.engine.model.SourceInfo;

/**
 * A parser of the download engine: tells whether it handles a URL and turns the URL into a
 * SourceInfo (null when it finds nothing).
 */
public abstract class BaseParser {
    public boolean isSupport(String url) {
        return false;
    }

    public abstract SourceInfo parse(String url, boolean withAudioInfo) throws Exception;
}
