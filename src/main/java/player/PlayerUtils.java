/*
 * Static entry points that pass a media item, optionally with an extras bundle, to UrlValidator to
 * open the music player, plus a process-wide enabled flag.
 */
package player;

import android.content.Context;
import android.os.Bundle;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.UrlValidator;

public abstract class PlayerUtils {
    /**
     * Starts false until setEnabled is called.
     */
    private static boolean sEnabled;

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void startPlayback(Context context, MusicItemInfo mediaItem) {
        UrlValidator.openMusicPlayer(context, mediaItem);
    }

    public static void startPlaybackWithExtras(Context context, MusicItemInfo mediaItem, Bundle bundle) {
        UrlValidator.openMusicPlayerWithBundle(context, mediaItem, bundle);
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
