package source;

import android.net.Uri;
import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.provider.PlayParseException;

import java.io.File;

/**
 * A file on the device: the confirmed path, else the item's own path.
 */
public class LocalFileSource implements MediaSource {
    private final MusicItemInfo item;

    public LocalFileSource(MusicItemInfo item) {
        this.item = item;
    }

    @Override
    public SourceInfo resolve() throws PlayParseException {
        String path = !TextUtils.isEmpty(item.confirmedFilePath) ? item.confirmedFilePath : item.getLocalFilePath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new PlayParseException(-2, "file not found: " + path);
        }
        File file = new File(path);
        SourceInfo info = UrlSource.single(item.sourceWebsiteUrl, Uri.fromFile(file).toString(), item.getTrack());
        // The player takes only a source of known size; a file's is its length.
        info.getAllMediaFormat().get(0).updateFileSize(file.length());
        return info;
    }
}
