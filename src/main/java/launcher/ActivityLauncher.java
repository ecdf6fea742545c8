package launcher;

import android.content.Context;
import android.text.TextUtils;

import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.download.engine.util.VideoLauncher;

/** Opens a streaming-site video page's address in the app's own player. */
public class ActivityLauncher {
    /** False, and nothing opens, when the address holds no video id. */
    public static boolean launch(Context context, String url) {
        if (TextUtils.isEmpty(DownloadUtils.extractSourceId(url))) {
            return false;
        }
        VideoLauncher.openUrl(context, url);
        return true;
    }
}
