package playmode;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.torlabex.whatsapp.sticker.base.Framework;

/**
 * Whether the video screen is switched to music play mode (audio with the small video view),
 * kept across starts.
 */
public final class PlayModeSettings {
    private static final String SP_NAME = "play_mode";
    private static final String KEY_MUSIC_PLAY_MODE = "music_play_mode";

    private PlayModeSettings() {
    }

    public static boolean isMusicPlayMode() {
        return SharePreferenceManager.getBoolean(Framework.getContext(), SP_NAME, KEY_MUSIC_PLAY_MODE, false);
    }

    public static void setMusicPlayMode(boolean musicPlayMode) {
        SharePreferenceManager.putBoolean(Framework.getContext(), SP_NAME, KEY_MUSIC_PLAY_MODE, musicPlayMode);
    }
}
