/*
 * Part of the stand-in for the player library that was only on JCenter (PlayerBase): its
 * OnVideoViewEventHandler. A BaseVideoView hands it the requests of its covers; the standard ones
 * (pause, resume, seek, stop, reset, retry, replay) are carried out on that view, and a subclass
 * adds its own codes and calls super first.
 */
package handler;

import android.os.Bundle;

import com.kk.taurus.playerbase.widget.BaseVideoView;

import playback.PlayerEventListener;

public abstract class OnVideoEventHandler extends PlayerEventListener {
    public void onEvent(Object target, int eventCode, Bundle bundle) {
        onPlayerEvent((BaseVideoView) target, eventCode, bundle);
    }

    public void onPlayerEvent(BaseVideoView videoView, int eventCode, Bundle bundle) {
        super.onPlayerEvent(videoView, eventCode, bundle);
    }

    public void onRequest(Object target, Bundle bundle) {
        handleRequest((BaseVideoView) target, bundle);
    }

    public void handleRequest(BaseVideoView videoView, Bundle bundle) {
    }
}
