package source;

import android.text.TextUtils;

import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.provider.PlayParseException;

import parser.VideoParser;

/**
 * A link the ready engine parses: the page's media formats (a plain media link is its one format).
 */
public class UrlSource implements MediaSource {
    private final String url;

    public UrlSource(String url) {
        this.url = url;
    }

    static SourceInfo single(String pageUrl, String playUrl, String title) {
        SourceInfo info = new SourceInfo(pageUrl);
        info.title = title;
        SourceInfo.MediaItem item = new SourceInfo.MediaItem();
        item.addMediaFormat(new MediaFormat(0, playUrl));
        info.mediaItemList.add(item);
        return info;
    }

    @Override
    public SourceInfo resolve() throws PlayParseException {
        if (TextUtils.isEmpty(url)) {
            throw new PlayParseException();
        }
        try {
            return VideoParser.parseNow(url);
        } catch (Exception e) {
            throw new PlayParseException(-1, e.getMessage());
        }
    }
}
