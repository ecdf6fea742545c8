/*
 * Plain stand-in for the player library's YouTube IFrame player (the fork of PlayerBase that was
 * only on JCenter). The IFrame web player is a host program and is not rebuilt here: canUse()
 * answers false, so the app takes its own path and plays parsed streams with ExoPlayer.
 */
package com.kk.taurus.playerbase.player;

import android.content.Context;
import android.view.View;

public class YoutubeMediaPlayer {
    private static final YoutubeMediaPlayer INSTANCE = new YoutubeMediaPlayer();
    private boolean showSubtitle;
    private long exitFullscreenTimestamp;

    public static YoutubeMediaPlayer get() {
        return INSTANCE;
    }

    public boolean canUse() {
        return false;
    }

    public void checkInit(Context context) {
    }

    public void destroy() {
    }

    public boolean isPlaying() {
        return false;
    }

    public View getYouTubePlayerView() {
        return null;
    }

    public QualityLevel[] getSupportPlayQualityLevel() {
        return new QualityLevel[0];
    }

    public void switchResolution(String name) {
    }

    public boolean isShowSubtitle() {
        return showSubtitle;
    }

    public void setSubtitleVisible(boolean visible) {
        this.showSubtitle = visible;
    }

    public void setExitFullscreenTimestamp(long timestamp) {
        this.exitFullscreenTimestamp = timestamp;
    }
}
