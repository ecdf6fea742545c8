package instagram.parse;

import com.torlabex.download.engine.model.SourceInfo;

import org.json.JSONException;

import parser.BaseParser;
import parser.FallbackParser;

/**
 * Links under the path that the remote config names (InstagramUrlConfig.getConfiguredPath) are
 * ones the site's own parsers don't know: they go to the yt-dlp engine.
 */
class InsConfiguredPathParser extends BaseParser {
    @Override
    public SourceInfo parse(String url, boolean withAudioInfo) throws JSONException {
        return new FallbackParser().parse(url, withAudioInfo);
    }
}
