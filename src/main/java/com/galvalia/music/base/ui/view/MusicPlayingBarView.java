/*
 * Shows a compact now-playing bar for the media player. It starts hidden, and updateStatus fills
 * in the track, artist, thumbnail and play/next state and makes it visible. The player callbacks
 * inherited from AbsPlayView refresh the bar only while isMusicPlayMode holds, and onPlay hides
 * the bar otherwise. While attached to a window it listens to every activity's lifecycle; when an
 * activity resumes and this view's context is the top activity, it finds that activity's bar and
 * calls its onResume after 100 ms. mPlayItemInfo, set by updateStatus, is the item that a tap on
 * the bar plays.
 */
package com.galvalia.music.base.ui.view;

import app.playlist.provider.PlaylistProviderRegistry;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import player.PlayerUtils;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;

public class MusicPlayingBarView extends AbsPlayView implements Application.ActivityLifecycleCallbacks {

    public MusicPlayingBarView(Context context) {
        this(context, null);
    }

    public MusicPlayingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this view attaches the children to it, so bindView can find them by id
        // here; subclasses can override getLayout to supply another layout that uses the same ids.
        LayoutInflater.from(context).inflate(getLayout(), this);
        bindView(this);

        // The bar stays hidden until updateStatus gets a non-null item while the network is
        // available and the player is not floating.
        setVisibility(GONE);

        // Callbacks arrive for all activities from onAttachedToWindow until onDetachedFromWindow
        // unregisters them.
        // The base class always returns false here, so only subclasses that override
        // restoreFromLastPlayItem fill the bar from history when the player holds nothing.
        if (restoreFromLastPlayItem() && MediaPlayer.getInstance().getCurrentItem() == null) {
            doRestoreFromLastPlayItem();
        }
    }

    private ImageView musicSnapshotIV;
    private ImageView videoSnapshotIV;
    private ViewGroup videoVG;

    private TextView titleTV;
    private TextView infoTV;

    private ViewGroup videoContainer;
    private View playIV;
    private ImageView playNextIV;
    private ProgressBar mProgressBar;

    private View mRootView;
    private View mPlayIV;
    private View mPlayNextIV;
    private View mCloseIV;

    private Runnable mRunnable;
    /**
     * Last item accepted by updateStatus; while it is null, a tap on the bar only runs the video
     * snapshot step in onItemClicked.
     */
    private MusicItemInfo mPlayItemInfo;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Framework.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Framework.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onCoverChanged(MusicItemInfo playItemInfo) {
        updateStatus(playItemInfo);
    }


    protected int getLayout() {
        return LayoutIds.playingBar;
    }

    /**
     * playIV and mPlayIV look up the same id, as do playNextIV and mPlayNextIV, so each pair
     * refers to one view: one field carries the state and the other the click listener.
     */
    private void bindView(View playingBarView) {
        musicSnapshotIV = playingBarView.findViewById(ViewIds.musicSnapshotIV);
        videoSnapshotIV = playingBarView.findViewById(ViewIds.videoSnapshotIV);
        videoContainer = playingBarView.findViewById(ViewIds.videoContainer);
        videoVG = playingBarView.findViewById(ViewIds.videoVG);

        titleTV = playingBarView.findViewById(ViewIds.titleTV);
        infoTV = playingBarView.findViewById(ViewIds.infoTV);
        playIV = playingBarView.findViewById(ViewIds.playIV);
        playNextIV = playingBarView.findViewById(ViewIds.playNextIV);
        mProgressBar = playingBarView.findViewById(ViewIds.progressBar);

        mRootView = playingBarView.findViewById(ViewIds.rootView);
        mPlayIV = playingBarView.findViewById(ViewIds.playIV);
        mPlayNextIV = playingBarView.findViewById(ViewIds.playNextIV);
        mCloseIV = playingBarView.findViewById(ViewIds.closeIV);

        mRootView.setOnClickListener(view -> onItemClicked());
        mPlayIV.setOnClickListener(view -> onPlayItemClicked());
        mPlayNextIV.setOnClickListener(view -> onNextItemClicked());
        mCloseIV.setOnClickListener(view -> onCloseItemClicked());
    }

    /**
     * Runs on TaskExecutor and loads one recently played item, or else one item from
     * MusicDbHelper. If both lists are empty it registers itself with ListenerRegistry under
     * MusicContract.defaultKey so that it runs again later, and it returns without touching the
     * bar.
     */
    private void doRestoreFromLastPlayItem() {
        TaskExecutor.execute(() -> {
            List<MusicItemInfo> results = PlaylistProviderRegistry.forType(PlayListType.RECENT_PLAYED).loadItems(Framework.getContext(), new PlayListInfo(), 1);
            if (CollectionUtils.isEmpty(results)) {
                // Nothing played recently: fall back to the latest music item
                List<MusicItemInfo> musicItems = MusicDbHelper.getMusicItems(Framework.getContext(), "media_type=2", null, 1);
                if (CollectionUtils.isEmpty(musicItems)) {
                    // Retry once the data changes
                    mRunnable = () -> doRestoreFromLastPlayItem();
                    ListenerRegistry.getInstance().register(getContext(), mRunnable, 100, MusicContract.defaultKey);
                    return;
                }
                results.addAll(musicItems);
            }

            // After a successful retry the registered runnable is removed, so later data changes
            // do not reload the bar.
            if (mRunnable != null) {
                ListenerRegistry.getInstance().unregister(getContext(), mRunnable);
                mRunnable = null;
            }
            // updateStatus changes views, so it is posted to the UI thread rather than called from
            // the worker.
            ThreadUtils.runOnUiThread(() -> updateStatus(results.get(0)));
        }, true);
    }

    /**
     * Gates most player callbacks: true when the player is in music mode or PlayerUtils reports it
     * is enabled.
     */
    private boolean isMusicPlayMode() {
        return MediaPlayer.getInstance().isMusicMode() || PlayerUtils.isEnabled();
    }

    /**
     * Holds only when the tracker's top activity is the very object this view was inflated with as
     * its context.
     */
    private boolean isTopActivity() {
        return ActivityTracker.getInstance().getTopActivity() == getContext();
    }

    /**
     * The bar is always hidden, but the player is stopped and cleared only in music play mode.
     */
    private void onCloseItemClicked() {
        setVisibility(GONE);
        if (isMusicPlayMode()) {
            MediaPlayer.getInstance().stopAndClear();
        }
    }

    private void onItemClicked() {
        // mMusicItemInfo is inherited from AbsPlayView; this check runs before the null check on
        // mPlayItemInfo, so the video snapshot is revealed even if no item was accepted yet.
        if (mMusicItemInfo != null && !mMusicItemInfo.isMusic()) {
            videoSnapshotIV.setVisibility(View.VISIBLE);
        }

        if (mPlayItemInfo == null) {
            return;
        }

        // In a restoring subclass with an empty player, the restored item goes through
        // MusicPlayHelper.playOrResume; in all other cases PlayerUtils.startPlayback opens it.
        if (restoreFromLastPlayItem() && MediaPlayer.getInstance().getCurrentItem() == null) {
            MusicPlayHelper.playOrResume(getContext(), mPlayItemInfo);
        } else {
            PlayerUtils.startPlayback(getContext(), mPlayItemInfo);
        }
    }

    private void onNextItemClicked() {
        MediaPlayer.getInstance().skipToNext();
    }

    private void onPlayItemClicked() {
        // With a current item in music play mode, the selected state is flipped locally right
        // after the toggle instead of waiting for onPlay or onPause; otherwise the tap acts like a
        // tap on the bar.
        if (MediaPlayer.getInstance().getCurrentItem() != null && isMusicPlayMode()) {
            MediaPlayer.getInstance().togglePlayPause();
            playIV.setSelected(!playIV.isSelected());
            return;
        }

        onItemClicked();
    }

    @Override
    public void onParseSuccess(MusicItemInfo item) {
        super.onParseSuccess(item);

        if (isMusicPlayMode()) {
            updateStatus(item);
        }
    }

    @Override
    public void onMusicInfoChanged(MusicItemInfo item) {
        updateStatus(item);
    }

    @Override
    public void onPlay(MusicItemInfo item) {
        if (!isMusicPlayMode()) {
            setVisibility(GONE);
            return;
        }

        updateStatus(item);
        playIV.setSelected(true);
    }

    @Override
    public void onPause(MusicItemInfo item) {
        if (isMusicPlayMode()) {
            playIV.setSelected(false);
        }
    }

    @Override
    public void onPlayProgress(BaseSourceInfo sourceInfo, int progress, int duration, int bufferProgress) {
        if (isMusicPlayMode()) {
            // The max is set before the progress on each tick; for example, a progress of 30000
            // against a duration of 180000 fills one sixth of the bar.
            mProgressBar.setMax(duration);
            mProgressBar.setProgress(progress);
        }
    }

    @Override
    public void onStop(MusicItemInfo item) {
        if (isMusicPlayMode()) {
            playIV.setSelected(false);
        }
    }

    @Override
    public void onPlayCompleted(MusicItemInfo item, boolean hasNext) {
        if (isMusicPlayMode()) {
            playIV.setSelected(false);
        }
    }

    /**
     * Posted from onActivityResumed. It refreshes the bar from the player's current item in music
     * mode, or keeps it as is in a restoring subclass with an empty player, and hides it
     * otherwise.
     */
    public void onResume() {
        if (isMusicPlayMode() || (restoreFromLastPlayItem() && MediaPlayer.getInstance().getCurrentItem() == null)) {
            // In the restore branch the player is empty, so this return keeps whatever
            // doRestoreFromLastPlayItem showed.
            if (MediaPlayer.getInstance().getCurrentItem() == null) {
                return;
            }

            updateStatus(MediaPlayer.getInstance().getCurrentItem());
        } else {
            setVisibility(GONE);
        }
    }

    private void updateStatus(MusicItemInfo item) {
        // A null item or no network leaves visibility and mPlayItemInfo unchanged; a missing
        // titleTV or a floating player hides the bar instead.
        if (item == null || !ThreadUtils.isNetworkAvailable(getContext())) {
            return;
        }
        if (titleTV == null || MediaPlayer.getInstance().isFloating()) {
            setVisibility(GONE);
            return;
        }
        mPlayItemInfo = item;

        setVisibility(VISIBLE);
        titleTV.setText(item.getTrack());
        infoTV.setText(item.getArtist());
        playNextIV.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        playIV.setSelected(MediaPlayer.getInstance().isMusicPlaying());

        // The video thumbnail and placeholder are used only for a non-music item while PlayerUtils
        // is disabled; every other item uses the music snapshot.
        boolean isVideo = !item.isMusic() && !PlayerUtils.isEnabled();
        ImageView snapshotContainer = isVideo ? videoSnapshotIV : musicSnapshotIV;
        int res = isVideo ? DrawableIds.videoPlaceholder : DrawableIds.musicPlaceholder;
        ThumbnailLoader.loadThumbnailSized(getContext(), item, snapshotContainer, res, null);

        musicSnapshotIV.setVisibility(isVideo ? GONE : VISIBLE);
        videoVG.setVisibility(isVideo ? VISIBLE : GONE);

        // The snapshot is hidden only while a video is actually rendering in the bar
        boolean visible = (!MediaPlayer.getInstance().isPlaying() || !MediaPlayer.getInstance().isVideoMode() || MediaPlayer.getInstance().isFloating()) || PlayerUtils.isEnabled();
        videoSnapshotIV.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The same visibility is applied again after 500 ms. The flag is captured now and not
        // re-evaluated, so the later call cannot reflect a player change made in between.
        ThreadUtils.postDelayed(() -> videoSnapshotIV.setVisibility(visible ? View.VISIBLE : View.GONE), 500);
    }

    protected boolean restoreFromLastPlayItem() {
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every attached bar receives every activity's resume. Each looks up the resumed
        // activity's bar by its primary id, then by the fallback id, so several attached bars can
        // each post onResume to the same bar.
        MusicPlayingBarView playingBarView = activity.findViewById(ViewIds.playingBarView);
        if (playingBarView == null) {
            playingBarView = activity.findViewById(ViewIds.fallbackPlayingBarView);
        }
        if (playingBarView != null && isTopActivity()) {
            ThreadUtils.postDelayed(playingBarView::onResume, 100);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // With SurfaceView output, the video views are removed from the container whenever any
        // activity pauses.
        if (MediaPlayer.getInstance().isSurfaceView()) {
            videoContainer.removeAllViews();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
