package source;

import android.net.Uri;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.provider.PlayParseException;
import com.torlabex.whatsapp.sticker.base.Framework;

/**
 * An item of a video library source (a NAS or media server): played through the address that
 * source gives for it.
 */
public class DownloadedVideoSource implements MediaSource {
    private final MusicItemInfo item;

    public DownloadedVideoSource(MusicItemInfo item) {
        this.item = item;
    }

    @Override
    public SourceInfo resolve() throws PlayParseException {
        Uri uri = Framework.getTmdbService().getPlayUri(item.videoSourceId, item.src);
        if (uri == null) {
            throw new PlayParseException();
        }
        return UrlSource.single(item.sourceWebsiteUrl, uri.toString(), item.getTrack());
    }
}
