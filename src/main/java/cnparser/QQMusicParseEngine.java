package cnparser;

import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.parse.ParserFactory;

import java.util.regex.Pattern;

import app.qqmusic.QqMusicApi;

/**
 * QQ Music playlist links (y.qq.com/n/ryqq/playlist/ID, or an id= parameter), read by QqMusicApi.
 */
public class QQMusicParseEngine implements ParserFactory.ParseEngine {
    private static final Pattern LINK = Pattern.compile("y\\.qq\\.com/.*?(?:playlist/|[?&]id=)(\\d+)");

    @Override
    public boolean accept(String url) {
        return ParserFactory.find(LINK, url, 1) != null;
    }

    @Override
    public TPlaylistInfo parse(String url) {
        return QqMusicApi.fetchPlaylist(ParserFactory.find(LINK, url, 1));
    }
}
