package source;

import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.provider.PlayParseException;

/**
 * A video-site item for the site's own player, which needs only the video id.
 */
public class YoutubeSource implements MediaSource {
    private final MusicItemInfo item;

    public YoutubeSource(MusicItemInfo item) {
        this.item = item;
    }

    @Override
    public SourceInfo resolve() throws PlayParseException {
        String videoId = item.getYTVideoId();
        if (TextUtils.isEmpty(videoId)) {
            throw new PlayParseException();
        }
        SourceInfo info = new SourceInfo(item.sourceWebsiteUrl);
        info.videoId = videoId;
        info.title = item.getTrack();
        info.posterUrl = item.getPosterUrl();
        return info;
    }
}
