package cnparser;

import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.parse.ParserFactory;

import java.util.regex.Pattern;

import netease.lyric.NeteaseLyricSource;

/**
 * NetEase Cloud Music playlist links (music.163.com/#/playlist?id=ID, /playlist/ID), read by
 * NeteaseLyricSource.
 */
public class NetEaseParseEngine implements ParserFactory.ParseEngine {
    private static final Pattern LINK = Pattern.compile("music\\.163\\.com/.*?playlist(?:/|\\?(?:.*&)?id=)(\\d+)");

    @Override
    public boolean accept(String url) {
        return ParserFactory.find(LINK, url, 1) != null;
    }

    @Override
    public TPlaylistInfo parse(String url) {
        return NeteaseLyricSource.fetchPlaylist(ParserFactory.find(LINK, url, 1));
    }
}
