/*
 * Hosts the shared MediaPlayer in full-screen mode. onCreate inflates the layout, keeps the screen
 * on and records the container's measured height once it is laid out. It then hides the system UI
 * and attaches the player in FULLSCREEN mode, with subtitles enabled while the screen is open.
 * Orientation changes resize the container and, for the YouTube player, the player view itself.
 * finish restores that view and may queue an interstitial ad when playback was near its end.
 */
package com.torlabex.download.engine.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.DefaultOnAdStatusListener;
import com.galvalia.app.admob.util.AdUtil;
import com.kk.taurus.playerbase.player.YoutubeMediaPlayer;
import com.torlabex.download.engine.player.IPlayerDelegate;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.ActivityMarker;

public class FullScreenPlayActivity extends AppCompatActivity implements ActivityMarker {

    private ViewGroup playerContainer;
    /**
     * Set only in onConfigurationChanged, so it stays false until the first orientation change
     * reaches this activity.
     */
    private boolean isLandscape;

    /**
     * Portrait height of the container, captured after the first layout pass and restored when the
     * device returns to portrait.
     */
    private int containerHeight;

    /**
     * Copy of the YouTube player view's size, taken just before the view is enlarged for
     * landscape; null until the first landscape change.
     */
    private ViewGroup.LayoutParams originalLayoutParams;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_full_screen_play);
        bindViews(getWindow().getDecorView());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getHeight returns 0 before layout, so the read is posted to run after the container has
        // been measured.
        playerContainer.post(this::recordContainerHeight);
        new Handler().post(this::attachPlayerDelayed);
        MediaPlayer.getInstance().setSubtitleEnabled(true);
    }

    private void bindViews(View mainView) {
        playerContainer = mainView.findViewById(ViewIds.player_container);
    }

    private void attachPlayerFullScreen() {
        ActivityUtils.hideSystemUI(this);
        if (playerContainer != null) {
            MediaPlayer.getInstance().switchPlayMode(IPlayerDelegate.PlayMode.FULLSCREEN, playerContainer);
        }
    }

    /**
     * Uses the top activity from ActivityTracker because this one is finishing by the time the
     * delayed call runs; nothing is shown if no activity is tracked.
     */
    private static void showPlayCompletedAd() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            AdUtil.showInterAd(activity, AdConstants.AdUnit.PLAY_COMPLETED_INTER, new DefaultOnAdStatusListener());
        }
    }

    private void recordContainerHeight() {
        containerHeight = playerContainer.getHeight();
    }

    private void attachPlayerDelayed() {
        attachPlayerFullScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subtitles are switched off here as well as in exitFullScreen, so they are reset on any
        // path that destroys the activity.
        MediaPlayer.getInstance().setSubtitleEnabled(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-apply full screen whenever the window regains focus
        if (hasFocus) {
            ActivityUtils.hideSystemUI(this);
        }
    }

    private void exitFullScreen() {
        MediaPlayer.getInstance().setSubtitleEnabled(false);
        finish();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back goes through exitFullScreen; in portrait the default back handling
        // applies.
        if (isLandscape) {
            exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Restores the YouTube view to its saved size before the activity closes, so the player is
        // not left at full-screen dimensions.
        updateYoutubeLayout(false);
        super.finish();
        overridePendingTransition(0, 0);

        // The interstitial is considered only when ads are on and MediaPlayer reports it is near
        // the end, and it is posted 500 ms later.
        if (Framework.getConfig().isAdEnabled()) {
            if (MediaPlayer.getInstance().isNearEnd()) {
                ThreadUtils.postDelayed(FullScreenPlayActivity::showPlayCompletedAd, 500);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        isLandscape = newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;

        // Landscape fills the parent in both directions; portrait keeps full width and goes back
        // to the recorded containerHeight. Any other orientation leaves the params unchanged but
        // still reapplies them.
        ViewGroup.LayoutParams containerLp = playerContainer.getLayoutParams();
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            containerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            updateYoutubeLayout(isLandscape);
        } else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            containerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerLp.height = containerHeight;
        }
        playerContainer.setLayoutParams(containerLp);
    }

    /**
     * Applies only to the YouTube player. It returns early when another player is active or when
     * the player view or its params are missing.
     */
    private void updateYoutubeLayout(boolean isLandscape) {
        if (!MediaPlayer.getInstance().isYoutubePlayer()) {
            return;
        }

        View playerView = YoutubeMediaPlayer.get().getYouTubePlayerView();
        if (playerView == null) {
            return;
        }

        ViewGroup.LayoutParams lp = playerView.getLayoutParams();
        if (lp == null) {
            return;
        }

        if (isLandscape) {
            this.originalLayoutParams = new ViewGroup.LayoutParams(lp);

            // Sizes the view to 16:9 from the screen height; for example, a height of 1080 gives a
            // width of 1080 * 16 / 9 = 1920.
            int height = ThreadUtils.getScreenHeight(this);
            int width = height * 16 / 9;

            lp.width = width;
            lp.height = height;

        } else {
            // Falls back to MATCH_PARENT for both sides when no landscape size was ever saved.
            lp.width = this.originalLayoutParams != null ? this.originalLayoutParams.width : ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = this.originalLayoutParams != null ? this.originalLayoutParams.height : ViewGroup.LayoutParams.MATCH_PARENT;
        }

        playerView.setLayoutParams(lp);
    }
}
