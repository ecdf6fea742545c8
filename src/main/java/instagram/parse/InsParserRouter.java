package instagram.parse;

import android.text.TextUtils;

import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.exception.NotLoginException;
import com.torlabex.download.engine.parse.exception.NotSupportException;
import com.torlabex.download.engine.util.CookieUtils;
import com.dalmelia.lib.logger.SLogger;

import app.engine.LinuxEnvironment;
import config.InstagramUrlConfig;
import parser.BaseParser;
import parser.FallbackParser;

import org.json.JSONException;

/**
 * Picks a parser from the URL for logged-in users. Order matters: the configured path is checked
 * first, then reel/tv, then "/s/" story links, then explore. Anything else is treated as a post.
 */
public class InsParserRouter extends BaseParser {

    /**
     * Tries the post parsers first. FallbackParser runs only if they fail and LinuxEnvironment is
     * ready; otherwise the result is null.
     */
    private SourceInfo parseReelOrTv(String url, boolean withAudioInfo) throws JSONException {
        SourceInfo sourceInfo = null;
        try {
            sourceInfo = new InsPostFallbackParser().parse(url, withAudioInfo);
        } catch (Exception e) {
        }

        if(sourceInfo == null) {
            if (LinuxEnvironment.isReady()) {
                sourceInfo = new FallbackParser().parse(url, withAudioInfo);
            }
        }
        return sourceInfo;
    }

    @Override
    public boolean isSupport(String url) {
        // Accepts any URL containing "instagram" anywhere.
        return url.contains("instagram");
    }

    @Override
    public SourceInfo parse(String url, boolean withAudioInfo) throws JSONException {
        // Every route below needs cookies, so a logged-out call throws before any request.
        if (!CookieUtils.isLogin(url)) {
            String cookie = CookieUtils.getCookie(url);
            SLogger.wu("Instagram not login", "url", url, "cookies", TextUtils.isEmpty(cookie) ? "none" : "present");
            throw new NotLoginException("Not Login");
        }

        SLogger.du("parse instagram with login");

        // An empty configured path would match every link, so it is used only when set.
        String configuredPath = InstagramUrlConfig.getConfiguredPath();
        if(!TextUtils.isEmpty(configuredPath) && url.contains(configuredPath)) {
            return new InsConfiguredPathParser().parse(url, withAudioInfo);
        }

        if (url.contains("/reel/") ||
                url.contains("/tv/")) {
            return parseReelOrTv(url, withAudioInfo);
        }

        if (url.contains("/s/")) {
            return new StoryHighlightParser().parse(url, withAudioInfo);
        }

        if (url.contains("/explore/")) {
            throw new NotSupportException(url);
        }

        return new InsPostFallbackParser().parse(url, withAudioInfo);
    }
}
