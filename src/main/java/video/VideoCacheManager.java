package video;

import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;

/**
 * The player's cached stream data, one directory per link, under cache/video_cache.
 */
public class VideoCacheManager {

    static File cacheDir(String url) {
        return new File(new File(Framework.getContext().getCacheDir(), "video_cache"), Integer.toHexString(url.hashCode()));
    }

    /**
     * Drops what was cached for the link, so a retry fetches it again.
     */
    public static void clearCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File dir = cacheDir(url);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }
}
