package source;

import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.provider.PlayParseException;

/**
 * A file another app handed over: played through the uri it gave (kept in sourceWebsiteUrl).
 */
public class OuterAppSource implements MediaSource {
    private final MusicItemInfo item;

    public OuterAppSource(MusicItemInfo item) {
        this.item = item;
    }

    @Override
    public SourceInfo resolve() throws PlayParseException {
        if (TextUtils.isEmpty(item.sourceWebsiteUrl)) {
            throw new PlayParseException();
        }
        return UrlSource.single(item.sourceWebsiteUrl, item.sourceWebsiteUrl, item.getTrack());
    }
}
