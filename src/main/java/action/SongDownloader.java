package action;

import android.content.Context;

import com.galvalia.music.base.util.MusicDownloadHelper;
import com.torlabex.download.engine.db.MusicItemInfo;

/**
 * The track sheet's download action: the song is handed to the download manager.
 */
public class SongDownloader {
    public void download(Context context, MusicItemInfo songInfo) {
        MusicDownloadHelper.startDownload(context, songInfo, false);
    }
}
