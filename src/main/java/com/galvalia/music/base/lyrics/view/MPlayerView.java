/*
 * Builds a floating player bar with two layouts: a full-width big panel and a compact mini panel.
 * The big panel has the cover, play/pause, next, previous, lyric and close buttons. Track data
 * comes from the MediaMetadataMonitor singleton in three ways: at construction, through
 * onMetadataChanged, and from a cover-changed broadcast. Each of these ends in updateUIStatus,
 * which loads both covers with Glide. While the view is attached, a main-looper handler rechecks
 * playback every second and brings the play button's selected state and the cover rotation in line
 * with it. The listener, receiver and pending handler messages are set up in onAttachedToWindow
 * and released in onDetachedFromWindow, so the two calls must pair.
 */
package com.galvalia.music.base.lyrics.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.galvalia.music.base.lyrics.ui.DesktopLyricActivity;
import com.galvalia.music.base.lyrics.ui.SearchLyricInputAliasActivity;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.lyrics.desktop.DesktopLyricManager;
import app.lyrics.desktop.MediaControls;
import app.lyrics.desktop.MediaMetadataMonitor;
import resources.AnimationIds;
import resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;

/**
 * 音乐控制栏目
 */
public class MPlayerView extends LinearLayout implements MediaMetadataMonitor.MetadataListener {
    /**
     * Broadcast action that makes the receiver reload the covers from the media player's current
     * item; the receiver is registered as not exported.
     */
    private static final String ACTION_SONG_COVER_CHANGED = "com.torlabex.action.song.cover.changed";
    /**
     * Identifies the polling message, so scheduleNextCheck can remove a pending one before posting
     * and at most one check is queued.
     */
    private static final int MESSAGE_CODE = 1010;

    private ImageView mPlayActionIV;
    private ViewGroup mBigControlVG, mSmallControlVG;
    private View mRootView;
    private View mNextIV, mPreviousIV;
    private View mLyricIV;
    /**
     * Both images rotate and stop together through startAnimation and stopAnimation.
     */
    private ImageView mSnapshotIV, mSnapshotIVOfMini; // 转动的效果
    private View mCloseIV; // 关闭按钮

    private CoverUpdateReceiver mCommonReceiver;
    /**
     * Y of the last ACTION_DOWN in the mini panel; onTouchEvent compares the ACTION_UP position
     * with it to tell a tap from a drag.
     */
    private float mLastY;

    /**
     * Runs on the main thread so checkPlayStatus can touch views. Each handled message schedules
     * the next one, which makes a one-second polling loop. The loop stops only when
     * onDetachedFromWindow removes the pending message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkPlayStatus();
            scheduleNextCheck();
        }
    };

    public MPlayerView(Context context) {
        this(context, null);
    }

    public MPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.playerView, this);
        bindView(this);

        // The play button's selected state stands for "playing"; checkPlayStatus and
        // togglePlayingStatus depend on this meaning.
        mPlayActionIV.setSelected(MusicUtils.isMusicPlaying(getContext()));
        // With no current metadata, updateUIStatus returns early and the covers stay as the layout
        // defines them until the first callback.
        updateUIStatus(MediaMetadataMonitor.getInstance().getCurrentMetadata());

        // The bar starts at full screen width. switchMiniWindow and showMode shrink the root to
        // WRAP_CONTENT, and switchMusicWindow restores this width.
        ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
        lp.width = ThreadUtils.getScreenWidth(context);
        mRootView.setLayoutParams(lp);
    }

    private void bindView(View v) {
        mSnapshotIV = v.findViewById(ViewIds.snapshotIV);
        mBigControlVG = v.findViewById(ViewIds.bigControlVG);
        mSmallControlVG = v.findViewById(ViewIds.smallControlVG);
        mSnapshotIVOfMini = v.findViewById(ViewIds.snapshotIVOfMini);
        mPlayActionIV = v.findViewById(ViewIds.playActionIV);
        mRootView = v.findViewById(ViewIds.rootView);
        mNextIV = v.findViewById(ViewIds.nextIV);
        mPreviousIV = v.findViewById(ViewIds.previousIV);
        mLyricIV = v.findViewById(ViewIds.lyricIV);
        mCloseIV = v.findViewById(ViewIds.closeIV);

        // Tapping the big cover opens the player screen; tapping anywhere else in the big panel
        // collapses it to the mini panel.
        mSnapshotIV.setOnClickListener(v1 -> onSwitchPlayActivityClicked());
        mBigControlVG.setOnClickListener(v1 -> onSwitchMiniClicked());
        mPlayActionIV.setOnClickListener(v1 -> onPlayClicked());
        mNextIV.setOnClickListener(v1 -> onNextClicked());
        mPreviousIV.setOnClickListener(v1 -> onPreviousClicked());
        mLyricIV.setOnClickListener(v1 -> onLyricItemClicked());
        mCloseIV.setOnClickListener(v1 -> onCloseClicked());
    }

    /**
     * Acts only when the button disagrees with real playback. For example, playing while
     * unselected leads to a toggle that selects the button and starts rotation; matching states
     * return without changes.
     */
    private void checkPlayStatus() {
        boolean isPlaying = MusicUtils.isMusicPlaying(getContext());
        if (isPlaying && mPlayActionIV.isSelected()) {
            return;
        }

        if (!isPlaying && !mPlayActionIV.isSelected()) {
            return;
        }
        togglePlayingStatus();
    }

    /**
     * The mini panel's visibility alone decides which mode the bar is in.
     */
    private boolean isMiniWindow() {
        return mSmallControlVG.getVisibility() == View.VISIBLE;
    }

    /**
     * 关闭歌词
     */
    private void onCloseClicked() {
        DesktopLyricManager.getInstance().disableLyricsWindow();
    }

    /**
     * Opens the manual search screen only when the metadata is incomplete and has no lyric;
     * otherwise it asks the lyric window manager to reset its mode. NEW_TASK lets the activity
     * start from a context that is not an Activity.
     */
    private void onLyricItemClicked() {
        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        if (metadata == null) return;

        if (LyricHelper.isMetadataIncomplete(metadata) && !LyricHelper.hasLyric(metadata)) {
            Intent i = new Intent(Framework.getContext(), SearchLyricInputAliasActivity.class);
            i.putExtra("metadata", metadata);
            i.putExtra("coverPath", metadata.getCoverFilePath());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Framework.getContext().startActivity(i);
        } else {
            DesktopLyricManager.getInstance().resetWindowMode();
        }
    }

    private void onNextClicked() {
        MediaControls.skipNext(getContext(), MediaMetadataMonitor.getInstance().getCurrentMetadata());
    }

    /**
     * Flips the button at once instead of waiting for the poll, then restarts the one-second
     * timer. This gives the player a full second to apply the command; if playback still
     * disagrees, that check flips the button back.
     */
    private void onPlayClicked() {
        MediaControls.togglePlayback(getContext(), MediaMetadataMonitor.getInstance().getCurrentMetadata());
        togglePlayingStatus();
        scheduleNextCheck();
    }

    private void onPreviousClicked() {
        MediaControls.skipPrevious(getContext(), MediaMetadataMonitor.getInstance().getCurrentMetadata());
    }

    private void onSwitchMiniClicked() {
        switchMiniWindow();
    }

    /**
     * Does nothing without a player name, and collapses to the mini panel before leaving. Playback
     * by this app opens the play screen through an implicit action limited to this package; other
     * players open DesktopLyricActivity in a fresh task.
     */
    private void onSwitchPlayActivityClicked() {
        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        if (metadata == null || TextUtils.isEmpty(metadata.player)) return;

        switchMiniWindow();

        if (metadata.isSelfPlay()) {
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getMusicPlayAction());
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setPackage(Framework.getContext().getPackageName());
            ThreadUtils.startActivitySafely(getContext(), intent);
        } else {
            Intent intent = new Intent(getContext(), DesktopLyricActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * Removing before sending means repeated calls never stack checks; the next check runs 1000 ms
     * after the latest call.
     */
    private void scheduleNextCheck() {
        mHandler.removeMessages(MESSAGE_CODE);
        mHandler.sendEmptyMessageDelayed(MESSAGE_CODE, 1000);
    }

    /**
     * 旋转效果
     */
    private void startAnimation() {
        // Clearing first makes every call restart both rotations from the start instead of leaving
        // an old animation running.
        stopAnimation();
        mSnapshotIV.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimationIds.rotateAnimation));
        mSnapshotIVOfMini.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimationIds.rotateAnimation));
    }

    private void stopAnimation() {
        mSnapshotIV.clearAnimation();
        mSnapshotIVOfMini.clearAnimation();
    }

    /**
     * Expands the mini panel back to the big one without animation. Rotation resumes only if the
     * download engine's player reports playing.
     */
    private void switchMusicWindow() {
        mSmallControlVG.setVisibility(View.GONE);
        mBigControlVG.setVisibility(View.VISIBLE);

        if (MediaPlayer.getInstance().isPlaying()) {
            startAnimation();
        }

        ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
        lp.width = ThreadUtils.getScreenWidth(getContext());
        mRootView.setLayoutParams(lp);
    }

    /**
     * Inverts the button state, then matches the rotation to it: selected starts rotation,
     * unselected stops it.
     */
    private void togglePlayingStatus() {
        mPlayActionIV.setSelected(!mPlayActionIV.isSelected());

        if (mPlayActionIV.isSelected()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    /**
     * Loads the same cover path twice: circle-cropped at the large size for the big panel, and
     * uncropped at the mini size for the small panel. The placeholder shows while each load runs.
     */
    private void updateUIStatus(Metadata metadata) {
        if (metadata == null) {
            return;
        }

        Glide.with(getContext()).load(metadata.getCoverFilePath())
                .placeholder(DrawableIds.placeholderCover)
                .apply(RequestOptions.circleCropTransform())
                .override(Framework.getContext().getResources().getDimensionPixelSize(DimenIds.largeCoverSize))
                .into(mSnapshotIV);
        Glide.with(getContext()).load(metadata.getCoverFilePath())
                .placeholder(DrawableIds.placeholderCover)
                .override(Framework.getContext().getResources().getDimensionPixelSize(DimenIds.miniCoverSize))
                .into(mSnapshotIVOfMini);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Needed because the constructor may already have selected the button; then
        // checkPlayStatus sees no mismatch and would never start the rotation.
        if (MusicUtils.isMusicPlaying(getContext())) {
            startAnimation();
        }
        scheduleNextCheck();
        MediaMetadataMonitor.getInstance().addListener(this);

        mCommonReceiver = new CoverUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SONG_COVER_CHANGED);
        // A new receiver is registered on each attach; detach unregisters it and clears the field.
        getContext().registerReceiver(mCommonReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
        mHandler.removeMessages(MESSAGE_CODE);
        MediaMetadataMonitor.getInstance().removeListener(this);

        // The null check keeps a detach without a matching attach from unregistering twice.
        if (mCommonReceiver != null) {
            getContext().unregisterReceiver(mCommonReceiver);
            mCommonReceiver = null;
        }
    }

    @Override
    public void onMetadataChanged(Metadata metadata, boolean isMetadataChanged, boolean isStatusChanged) {
        ThreadUtils.runOnUiThread(() -> updateUIStatus(metadata));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An outside touch, when the window reports one, collapses the big panel into the mini
        // one.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && !isMiniWindow()) {
            switchMiniWindow();
        }

        if (isMiniWindow() && event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = event.getY();
        }

        // Only vertical movement is compared. Down at y=100 and up at y=101.5 counts as a tap and
        // expands; up at y=110 counts as a drag and stays mini.
        if (isMiniWindow() && event.getAction() == MotionEvent.ACTION_UP &&
                Math.abs(event.getY() - mLastY) < 2f) {
            switchMusicWindow();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Switches modes without animation. Only small mode shrinks the root to WRAP_CONTENT; big mode
     * leaves the root width as it was.
     */
    public void showMode(boolean isSmallMode) {
        mSmallControlVG.setVisibility(isSmallMode ? View.VISIBLE : View.GONE);
        mBigControlVG.setVisibility(!isSmallMode ? View.VISIBLE : View.GONE);
        if (isSmallMode) {
            ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mRootView.setLayoutParams(lp);
        }
    }

    /**
     * 从大窗口切换到小窗口
     */
    public void switchMiniWindow() {
        // Guards against a call made before the views are bound.
        if (mBigControlVG == null || mSnapshotIV == null) {
            return;
        }

        int screenWidth = ThreadUtils.getScreenWidth(getContext());
        // Width keyframes step from 80% down to 20% of the screen over 200 ms. A 1080 px screen
        // gives 864, 648, 540, 432 and 216.
        final int[] changeViewWidthArray = {(int) (screenWidth * 0.8), (int) (screenWidth * 0.6),
                (int) (screenWidth * 0.5), (int) (screenWidth * 0.4), (int) (screenWidth * 0.2)};
        ValueAnimator widthAnimator = ValueAnimator.ofInt(changeViewWidthArray).setDuration(200);
        widthAnimator.addUpdateListener(animation -> {
            int width = (int) animation.getAnimatedValue();
            mBigControlVG.getLayoutParams().width = width;
            mBigControlVG.requestLayout();
            // The animator ends exactly on the last keyframe, so this branch runs once at the end.
            // It resets the big panel to full width so the next expansion shows it at full size,
            // then swaps which panel is visible.
            if (width == changeViewWidthArray[changeViewWidthArray.length - 1]) {
                mBigControlVG.getLayoutParams().width = screenWidth;
                mSmallControlVG.setVisibility(View.VISIBLE);
                mBigControlVG.setVisibility(View.GONE);

                if (MediaPlayer.getInstance().isPlaying()) {
                    startAnimation();
                }

                ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mRootView.setLayoutParams(lp);
            }
        });
        widthAnimator.start();
    }

    private class CoverUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds metadata from the media player's current item rather than the monitor's; with
            // no current item the broadcast is ignored.
            if (ACTION_SONG_COVER_CHANGED.equals(intent.getAction())) {
                MusicItemInfo itemInfo = MediaPlayer.getInstance().getCurrentItem();
                if (itemInfo != null) {
                    updateUIStatus(new Metadata(itemInfo));
                }
            }
        }
    }
}
