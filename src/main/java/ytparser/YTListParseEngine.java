package ytparser;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.parse.ParserFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The streaming site's playlist links (a list= parameter), read from its music site: the
 * playlist's name, then its first page of songs.
 */
public class YTListParseEngine implements ParserFactory.ParseEngine {
    private static final Pattern LINK = Pattern.compile("(?:youtube\\.com|youtu\\.be)/.*?[?&]list=([\\w-]+)");

    @Override
    public boolean accept(String url) {
        return ParserFactory.find(LINK, url, 1) != null;
    }

    @Override
    public TPlaylistInfo parse(String url) {
        String list = ParserFactory.find(LINK, url, 1);
        YTMPlaylist playlist = (YTMPlaylist) await(listener -> YTMRequest.fetchPlaylist(list.startsWith("VL") ? list : "VL" + list, listener));
        if (playlist == null) {
            return null;
        }
        YTPageData<YTMItem> page = (YTPageData<YTMItem>) await(listener -> YTMRequest.getPlaylistSongs(playlist, null, listener));
        if (page == null || page.data == null) {
            return null;
        }
        TPlaylistInfo info = new TPlaylistInfo();
        info.thirdId = playlist.browseId;
        info.name = playlist.name;
        info.artworkUrl = playlist.artwork;
        info.source = "youtube";
        for (YTMItem item : page.data) {
            TSongInfo song = new TSongInfo();
            song.trackName = item.title;
            song.artistName = item.artistName;
            song.ytVideoId = item.id;
            song.artworkUrl = item.artwork;
            info.songInfoList.add(song);
        }
        return info;
    }

    private interface Request {
        void send(YTReqListener listener);
    }

    /** The request's result, or null on an error or after 10 seconds. */
    private static Object await(Request request) {
        Object[] result = new Object[1];
        CountDownLatch latch = new CountDownLatch(1);
        request.send(new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                result[0] = data;
                latch.countDown();
            }

            @Override
            public void onError(String message, int code, String reason) {
                latch.countDown();
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
