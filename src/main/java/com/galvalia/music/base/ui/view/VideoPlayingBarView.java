/*
 * Mini bar that shows the current video item and hosts the shared player in VIEW mode inside a
 * small 16:9 container. Each playback callback inherited from AbsPlayView first checks
 * isVideoPlayMode. When it holds, the callback updates title, artist line, cover, play toggle or
 * progress; when it does not, onPlay and onResume hide the bar. App-wide activity callbacks drive
 * re-attachment: a resumed top activity's bar is resumed after 100 ms, and a pause empties the
 * container when the player renders to a SurfaceView. attachVideoContainer takes the player only
 * when the container is empty, the player is not floating, in music mode or showing subtitles, and
 * this view's context is the top activity.
 */
package com.galvalia.music.base.ui.view;

import api.ApiUrls;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.IPlayerDelegate;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SubtitleUtils;
import com.torlabex.download.engine.util.YoutubeIdHelper;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import player.PlayerUtils;

import app.resources.DrawableIds;
import app.resources.ResourceIdGroupG;
import app.resources.LayoutIds;
import app.resources.StringIds;

/**
 * Compact bar showing the current video with a small inline player. It registers app-wide activity
 * callbacks on attach and unregisters them on detach.
 */
public class VideoPlayingBarView extends AbsPlayView implements Application.ActivityLifecycleCallbacks {
    private ViewGroup containerVG;
    private ViewGroup videoContainer;
    private ImageView snapshotIV;
    private TextView titleTV;
    private TextView infoTV;
    private View playIV;
    private ProgressBar mProgressBar;
    private View mRootView;
    private View mCloseIV;
    /**
     * Item last shown by updateStatus and opened when the bar is tapped; stays null until
     * updateStatus first passes its guards.
     */
    private MusicItemInfo mPlayItemInfo;

    public VideoPlayingBarView(Context context) {
        this(context, null);
    }

    public VideoPlayingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout comes from getLayout so subclasses can inflate a different variant; the bar
        // starts GONE and only playback makes it visible.
        LayoutInflater.from(context).inflate(getLayout(), this);
        bindView(this);
        resetVideoContainerSize();

        setVisibility(GONE);
    }

    private void attachVideoContainer() {
        ThreadUtils.runOnUiThread(() -> {
            if (videoContainer.getChildCount() > 0) {
                return;
            }

            if (MediaPlayer.getInstance().isFloating()) {
                return;
            }

            if (MediaPlayer.getInstance().isMusicMode()) {
                return;
            }

            if (MediaPlayer.getInstance().isSubtitleEnabled()) {
                return;
            }

            if (isTopActivity()) {
                // YoutubeIdHelper is disabled before the player is switched into VIEW mode inside
                // this bar.
                YoutubeIdHelper.setEnabled(false);
                MediaPlayer.getInstance().switchPlayMode(IPlayerDelegate.PlayMode.VIEW, videoContainer);
            }
        });
    }

    private void bindView(View rootView) {
        containerVG = rootView.findViewById(ResourceIdGroupG.containerVG);
        videoContainer = rootView.findViewById(ResourceIdGroupG.videoContainer);
        snapshotIV = rootView.findViewById(ResourceIdGroupG.snapshotIV);
        titleTV = rootView.findViewById(ResourceIdGroupG.titleTV);
        infoTV = rootView.findViewById(ResourceIdGroupG.infoTV);
        playIV = rootView.findViewById(ResourceIdGroupG.playIV);
        mProgressBar = rootView.findViewById(ResourceIdGroupG.progressBar);
        mRootView = rootView.findViewById(ResourceIdGroupG.rootView);
        mCloseIV = rootView.findViewById(ResourceIdGroupG.closeIV);

        mRootView.setOnClickListener(v -> onItemClicked());
        playIV.setOnClickListener(v -> onPlayItemClicked());
        mCloseIV.setOnClickListener(v -> onCloseItemClicked());
    }

    /**
     * Falls back in order: the item's artist, then ApiUrls' default, then the string resource when
     * both are empty.
     */
    private String getInfo(MusicItemInfo musicItemInfo) {
        String artist = musicItemInfo.artist;
        if (TextUtils.isEmpty(artist)) {
            artist = ApiUrls.getDefaultArtist();
        }
        if (TextUtils.isEmpty(artist)) {
            artist = getContext().getString(StringIds.defaultArtist);
        }
        return artist;
    }

    private boolean isTopActivity() {
        return ActivityTracker.getInstance().getTopActivity() == getContext();
    }

    private boolean isVideoPlayMode() {
        // Video mode means the current item is video and PlayerUtils is not enabled; every
        // playback callback below is gated on this.
        return MediaPlayer.getInstance().isVideoType() && !PlayerUtils.isEnabled();
    }

    private void onCloseItemClicked() {
        // The bar always hides, but playback is stopped and cleared only in video mode.
        setVisibility(GONE);

        if (isVideoPlayMode()) {
            MediaPlayer.getInstance().stopAndClear();
        }
    }

    private void onItemClicked() {
        if (mPlayItemInfo == null) {
            return;
        }

        PlayerUtils.startPlayback(getContext(), mPlayItemInfo);
    }

    private void onPlayItemClicked() {
        if (MediaPlayer.getInstance().getCurrentItem() == null) {
            return;
        }

        MediaPlayer.getInstance().togglePlayPause();
        // The icon state is flipped locally instead of being read back from the player after the
        // toggle.
        playIV.setSelected(!playIV.isSelected());
    }

    private void resetVideoContainerSize() {
        ViewGroup.LayoutParams lp = containerVG.getLayoutParams();
        // Height is 60 dp in pixels and width follows at 16:9 with integer division, e.g. 120 px
        // high gives 120*16/9 = 213 px wide.
        lp.height = DensityUtils.dp2px(getContext(), 60);
        lp.width = lp.height * 16 / 9;
        containerVG.setLayoutParams(lp);
    }

    private void updateStatus(MusicItemInfo musicItemInfo) {
        // Returns early for a null item or unbound views, and below for a dead activity, so
        // mPlayItemInfo and visibility change only for a live screen.
        if (titleTV == null || musicItemInfo == null) {
            return;
        }

        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        mPlayItemInfo = musicItemInfo;
        setVisibility(VISIBLE);
        titleTV.setText(mPlayItemInfo.getTrack());
        infoTV.setText(getInfo(musicItemInfo));
        playIV.setSelected(MediaPlayer.getInstance().isPlaying());

        Object snapshotUrl = ThumbnailLoader.resolveCoverModel(mPlayItemInfo, 2);
        // Third-party content loads its source website URL as a Uri instead of the resolved cover
        // model.
        Glide.with(getContext())
                .load(musicItemInfo.isThirdContent() ? Uri.parse(musicItemInfo.sourceWebsiteUrl) : snapshotUrl)
                .placeholder(DrawableIds.defaultSnapshot)
                .into(snapshotIV);

        // The snapshot covers the video area unless a video is actively playing in place
        boolean showCover = MediaPlayer.getInstance().isFloating() || !MediaPlayer.getInstance().isPlaying() || MediaPlayer.getInstance().isCasting();
        snapshotIV.setVisibility(showCover ? VISIBLE : GONE);
        // showCover is captured now, so the delayed call re-applies the same value 500 ms later
        // rather than re-reading player state.
        ThreadUtils.postDelayed(()->snapshotIV.setVisibility(showCover ? VISIBLE : GONE), 500);
    }

    protected int getLayout() {
        return LayoutIds.videoPlayingBar;
    }

    /**
     * The base bar returns false; sub bars return true so an activity resume hides them unless the
     * player is playing.
     */
    protected boolean isInSubActivity() {
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The bar is looked up in the resumed activity under either id, so it may be another
        // instance than this one.
        VideoPlayingBarView videoPlayingBarView = activity.findViewById(ResourceIdGroupG.videoPlayingBarView);
        if (videoPlayingBarView == null) {
            videoPlayingBarView = activity.findViewById(ResourceIdGroupG.subVideoPlayingBarView);
        }

        if (videoPlayingBarView == null) {
            return;
        }

        // Every attached bar is registered app-wide, so this check lets only the bar whose context
        // is the top activity continue.
        if (!isTopActivity()) {
            return;
        }

        VideoPlayingBarView playingBarView = videoPlayingBarView;
        ThreadUtils.postDelayed(()->{
            if (!isInSubActivity() || MediaPlayer.getInstance().isPlaying()) {
                playingBarView.onResume();
            } else {
                // This branch hides this instance, while the other branch resumes the instance
                // found in the activity.
                setVisibility(GONE);
            }
        }, 100);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Fires for any activity pause and empties only this bar's container, and only when the
        // player renders to a SurfaceView.
        if (MediaPlayer.getInstance().isSurfaceView()) {
            videoContainer.removeAllViews();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration is app-wide, so the bar receives lifecycle events for every activity until
        // it is detached.
        Framework.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onCoverChanged(MusicItemInfo musicItemInfo) {
        if (!isVideoPlayMode()) {
            return;
        }

        updateStatus(musicItemInfo);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Framework.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onParseSuccess(MusicItemInfo musicItemInfo) {
        // The parent handler runs before the video-mode check, so it sees every parse result.
        super.onParseSuccess(musicItemInfo);
        if (!isVideoPlayMode()) {
            return;
        }

        updateStatus(musicItemInfo);
    }

    @Override
    public void onPause(MusicItemInfo itemInfo) {
        if (!isVideoPlayMode()) {
            return;
        }

        playIV.setSelected(false);
    }

    @Override
    public void onPlay(MusicItemInfo itemInfo) {
        if (!isVideoPlayMode()) {
            setVisibility(GONE);
            return;
        }

        updateStatus(itemInfo);
        // Set after updateStatus because updateStatus reads isPlaying, which may not yet be true
        // when onPlay arrives.
        playIV.setSelected(true);
        attachVideoContainer();
    }

    @Override
    public void onPlayCompleted(MusicItemInfo itemInfo, boolean isPlayInBackground) {
        if (!isVideoPlayMode()) {
            return;
        }

        playIV.setSelected(false);
    }

    @Override
    public void onPlayProgress(BaseSourceInfo itemInfo, int currPosition, int duration, int percent) {
        if (!isVideoPlayMode()) {
            return;
        }

        // The max is reset on every tick, e.g. duration 180000 with position 90000 shows the bar
        // half full.
        mProgressBar.setMax(duration);
        mProgressBar.setProgress(currPosition);
    }

    public void onResume() {
        if (!isVideoPlayMode()) {
            setVisibility(GONE);
            return;
        }

        attachVideoContainer();
        updateStatus(MediaPlayer.getInstance().getCurrentItem());
        // A paused player hides the bar even though updateStatus just made it visible.
        setVisibility(MediaPlayer.getInstance().isPlaying() ? VISIBLE : GONE);
    }

    @Override
    public void onStop(MusicItemInfo itemInfo) {
        if (!isVideoPlayMode()) {
            return;
        }

        playIV.setSelected(false);
    }
}
