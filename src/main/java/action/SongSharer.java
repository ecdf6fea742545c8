package action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.download.engine.db.MusicItemInfo;

/**
 * The track sheet's share action: a song on the device is shared as its file, any other as its
 * source link.
 */
public class SongSharer {
    public void share(Context context, MusicItemInfo songInfo) {
        if (!TextUtils.isEmpty(songInfo.localFilePath)) {
            MusicUtils.shareLocalFile(context, songInfo.localFilePath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, songInfo.sourceWebsiteUrl);
        context.startActivity(Intent.createChooser(intent, songInfo.getTrack()));
    }
}
