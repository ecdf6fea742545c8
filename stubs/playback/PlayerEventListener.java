/*
 * Part of the stand-in for the player library that was only on JCenter (PlayerBase): handles the
 * actions that covers ask for (pause, resume, seek, stop, reset, retry, replay) on the player that
 * sent them. Subclasses add their own event codes and call super first.
 */
package playback;

import android.os.Bundle;

public abstract class PlayerEventListener {
    public static final int REQUEST_PAUSE = -66001;
    public static final int REQUEST_RESUME = -66003;
    public static final int REQUEST_SEEK = -66005;
    public static final int REQUEST_STOP = -66007;
    public static final int REQUEST_RESET = -66009;
    public static final int REQUEST_RETRY = -66011;
    public static final int REQUEST_REPLAY = -66013;

    public void onPlayerEvent(Object playerData, int eventCode, Bundle bundle) {
        if (!(playerData instanceof PlayerEventData)) {
            return;
        }
        PlayerEventData player = (PlayerEventData) playerData;
        switch (eventCode) {
            case REQUEST_PAUSE:
                player.pause();
                break;
            case REQUEST_RESUME:
                player.resume();
                break;
            case REQUEST_SEEK:
                player.seekTo(bundle == null ? 0 : bundle.getInt("int_data"));
                break;
            case REQUEST_STOP:
                player.stop();
                break;
            case REQUEST_RESET:
                player.reset();
                break;
            case REQUEST_RETRY:
                player.retry(bundle);
                break;
            case REQUEST_REPLAY:
                player.replay(0);
                break;
            default:
                break;
        }
    }
}
