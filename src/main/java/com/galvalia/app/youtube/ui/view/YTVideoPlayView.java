/*
 * Shows a video player panel and keeps it in step with the shared MediaPlayer singleton. Button
 * clicks are turned into MediaPlayer or PlayerManager calls. Player callbacks for parse, play,
 * pause, stop, progress, completion and queue changes update the seek bar, time labels and control
 * overlay. The video surface is handed to the player through videoContainer, but only while this
 * view's activity is on top and not in picture-in-picture. A single tap arrives through EventBus
 * while the view is attached; it shows the controls and starts a two-second timer on the
 * main-looper handler. Subtitle lookups run asynchronously behind a loading dialog and finish on
 * the UI thread.
 */
package com.galvalia.app.youtube.ui.view;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import app.resids.DrawableRes;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import resids.LayoutIds;
import app.resids.StringRes;
import app.resids.ViewIds;

import subtitle.SubtitleDialog;

import dialog.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTSubtitle;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTSubtitleCallback;
import com.galvalia.app.youtube.ui.YTVideoPlayActivity;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.GestureSingleTapEvent;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.IPlayerDelegate;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;

import player.PlayerManager;

import app.ui.dialog.QualityPickerDialog;

import ytutil.YTPlaybackHelper;

import api.ApiUrls;

import toast.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class YTVideoPlayView extends YTAbsPlayView {

    private View rootView;
    private SeekBar mPlaySeekBar;
    private TextView mTotalTimeTV;
    private TextView mCurrentTimeTV;
    private ImageView mPlayIV;
    private ImageView muteIV;
    private ImageView snapshotIV;
    private Switch autoPlayIV;
    private ImageView fullscreenIV;
    private ViewGroup videoContainer;
    private View containerView;
    private View controlVG;
    private AudioPlayingView audioPlayingView;
    private View mPreviousView;
    private View mNextView;
    private View mFullscreenIV;
    private View mSettingIV;
    private View mPreviousIV;
    private View mNextIV;
    private View mMuteIV;
    private View mSubtitleIV;
    private View mDropDownIV;
    private View mControlVG;
    private View mTurnoffLightIV;

    /**
     * Holds the last item accepted by start. start compares it with a new item so that re-entering
     * from picture-in-picture with the same video does not restart playback.
     */
    private YTItem mYTItem;

    public YTVideoPlayView(Context context) {
        this(context, null);
    }

    /**
     * The order of calls matters here. bindView must fill the view fields before
     * resetVideoContainerSize and the listener setup read them. The layout is inflated directly
     * into this view.
     */
    public YTVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.youtubeVideoPlayView, this);
        bindView(this);
        resetVideoContainerSize();

        // The switch starts from the stored auto-play setting. It is hidden when the current queue
        // exists and holds more than a single item.
        autoPlayIV.setChecked(AutoPlaySettings.isAutoPlayEnabled());
        autoPlayIV.setVisibility(isFromPlaylist() ? View.GONE : View.VISIBLE);
        autoPlayIV.setOnCheckedChangeListener((buttonView, isChecked) -> {
            autoPlayIV.setChecked(isChecked);
            AutoPlaySettings.setAutoPlayEnabled(isChecked);
            ToastUtils.info(Framework.getContext(), isChecked ? StringRes.autoPlayOn : StringRes.autoPlayOff).show();
        });

        // Controls start hidden. The play icon's selected state reflects whether the player is
        // already playing.
        updateControlStatus(false);
        mPlayIV.setSelected(MediaPlayer.getInstance().isPlaying());
        mPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the thumb is released, so dragging does not send a seek for every
            // progress step. Progress uses the same units as the total passed to
            // updatePlayProgress.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MediaPlayer.getInstance().seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Runs on the UI thread. It returns early if the container already has a child, so repeated
     * calls from onPlay and onResume do not attach the surface again. It switches the player to
     * NORMAL mode in this container only when this view's activity is on top and the player is not
     * in picture-in-picture.
     */
    private void attachVideoContainer() {
        ThreadUtils.runOnUiThread(() -> {
            if (videoContainer.getChildCount() > 0) {
                return;
            }
            if (isTopActivity()) {
                if (!MediaPlayer.getInstance().isInPictureInPictureMode()) {
                    MediaPlayer.getInstance().switchPlayMode(IPlayerDelegate.PlayMode.NORMAL, videoContainer);
                }
            }
        });
    }

    /**
     * Some ids are looked up twice into fields of different types, such as mute and mMuteIV. Click
     * listeners are attached to the View-typed set. this.rootView is the child with id root, not
     * the parameter, and it is the view that resetVideoContainerSize resizes.
     */
    private void bindView(View rootView) {
        mNextView = rootView.findViewById(ViewIds.next);
        mPreviousView = rootView.findViewById(ViewIds.previous);
        mPlayIV = rootView.findViewById(ViewIds.play);
        snapshotIV = rootView.findViewById(ViewIds.snapshot);
        videoContainer = rootView.findViewById(ViewIds.videoContainer);
        mPlaySeekBar = rootView.findViewById(ViewIds.playSeekBar);
        mTotalTimeTV = rootView.findViewById(ViewIds.totalTime);
        mCurrentTimeTV = rootView.findViewById(ViewIds.currentTime);
        autoPlayIV = rootView.findViewById(ViewIds.autoPlay);
        this.rootView = rootView.findViewById(ViewIds.root);
        containerView = rootView.findViewById(ViewIds.container);
        controlVG = rootView.findViewById(ViewIds.control);
        fullscreenIV = rootView.findViewById(ViewIds.fullscreen);
        audioPlayingView = rootView.findViewById(ViewIds.audioPlayingView);
        muteIV = rootView.findViewById(ViewIds.mute);

        mMuteIV = rootView.findViewById(ViewIds.mute);
        mPreviousIV = rootView.findViewById(ViewIds.previous);
        mNextIV = rootView.findViewById(ViewIds.next);
        mFullscreenIV = rootView.findViewById(ViewIds.fullscreen);
        mSettingIV = rootView.findViewById(ViewIds.setting);
        mSubtitleIV = rootView.findViewById(ViewIds.subtitle);
        mDropDownIV = rootView.findViewById(ViewIds.dropDown);
        mControlVG = rootView.findViewById(ViewIds.control);
        mTurnoffLightIV = rootView.findViewById(ViewIds.turnoffLight);

        mMuteIV.setOnClickListener(v -> onMuteClicked());
        mPlayIV.setOnClickListener(v -> onPlayItemClicked());
        mPreviousIV.setOnClickListener(v -> onPreviousItemClicked());
        mNextIV.setOnClickListener(v -> onNextItemClicked());
        mFullscreenIV.setOnClickListener(v -> onFullscreenClicked());
        mSettingIV.setOnClickListener(v -> onSettingClicked());
        mSubtitleIV.setOnClickListener(v -> onSubtitleClicked());
        mDropDownIV.setOnClickListener(v -> onDropDownClicked());
        mControlVG.setOnClickListener(v-> onControlVGClicked());
        mTurnoffLightIV.setOnClickListener(v-> onTurnoffLightClicked());
    }

    /**
     * True only when a queue exists and it is not a single-item queue.
     */
    private boolean isFromPlaylist() {
        PlayQueue playQueue = PlayQueueManager.getInstance().getCurrentQueue();
        return playQueue != null && !playQueue.isSingle();
    }

    /**
     * Compares by identity, so the result is false whenever this view's context is not the tracked
     * top activity object itself.
     */
    private boolean isTopActivity() {
        return ActivityTracker.getInstance().getTopActivity() == getContext();
    }

    private void onControlVGClicked() {
        controlVG.setVisibility(GONE);
    }

    /**
     * Acts only when the view is hosted directly by YTVideoPlayActivity; in any other host the
     * click is ignored.
     */
    private void onTurnoffLightClicked() {
        if (!(getContext() instanceof YTVideoPlayActivity)) {
            return;
        }

        ((YTVideoPlayActivity) getContext()).toggleFullscreen();
    }

    /**
     * Flips the icon first, then reads the new selected state as the desired mute state.
     */
    private void onMuteClicked() {
        muteIV.setSelected(!muteIV.isSelected());
        if (muteIV.isSelected()) {
            MediaPlayer.getInstance().mute();
        } else {
            MediaPlayer.getInstance().unmute();
        }
    }

    private void onPlayItemClicked() {
        MediaPlayer.getInstance().togglePlayPause();
    }

    private void onPreviousItemClicked() {
        MediaPlayer.getInstance().skipToPrevious();
    }

    private void onNextItemClicked() {
        MediaPlayer.getInstance().skipToNext();
    }

    private void onFullscreenClicked() {
        MediaPlayer.getInstance().enterFullscreen(getContext(), false);
    }

    private void onSettingClicked() {
        QualityPickerDialog dlg = new QualityPickerDialog(getContext());
        dlg.show();
    }

    /**
     * A video id is required. Without one, only an error toast is shown and no request or dialog
     * starts.
     */
    private void onSubtitleClicked() {
        MusicItemInfo musicItemInfo = getMusicItemInfo();
        if (musicItemInfo == null || TextUtils.isEmpty(musicItemInfo.ytVideoId)) {
            ToastUtils.error(Framework.getContext(), StringRes.noSubtitle).show();
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();

        // Both the success and error paths switch to the UI thread before touching dialogs. Errors
        // are routed as an empty result.
        YTDataHelper.requestSubtitles(musicItemInfo.ytVideoId, new YTSubtitleCallback() {

            public void onSubtitles(List<YTSubtitle> subtitles) {
                ThreadUtils.runOnUiThread(() -> {
                    deliver(subtitles, loadingDialog);
                });
            }

            @Override
            public void onError(String code, int retCode, String message) {
                ThreadUtils.runOnUiThread(() -> {
                    deliverEmpty(loadingDialog);
                });
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object result) {
                onSubtitles((List<YTSubtitle>) result);
            }
        });
    }

    /**
     * Passes a null list, which onRequestSubtitleCompleted reports with the same "no subtitle"
     * toast as an empty list.
     */
    private void deliverEmpty(LoadingDialog loadingDialog) {
        deliver(null, loadingDialog);
    }

    private void deliver(List<YTSubtitle> subtitles, LoadingDialog loadingDialog) {
        onRequestSubtitleCompleted(subtitles, loadingDialog);
    }

    /**
     * Returns early if the hosting activity is no longer alive or no item is loaded. Otherwise it
     * dismisses the loading dialog. It then shows an error toast for a null or empty list, or
     * opens SubtitleDialog for the current track.
     */
    private void onRequestSubtitleCompleted(List<YTSubtitle> subtitles, LoadingDialog loadingDialog) {
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        if (mMusicItemInfo == null) {
            return;
        }

        loadingDialog.dismiss();
        if (CollectionUtils.isEmpty(subtitles)) {
            ToastUtils.error(Framework.getContext(), StringRes.noSubtitle).show();
            return;
        }

        SubtitleDialog dlg = new SubtitleDialog(getContext(), mMusicItemInfo.getTrack(), subtitles);
        dlg.show();
    }

    /**
     * Works on the tracked top activity, not necessarily this view's context. If that activity was
     * started with the isFromShare extra, it tries float mode; otherwise the activity is finished.
     */
    private void onDropDownClicked() {
        Activity topActivity = ActivityTracker.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }

        boolean isFromShare = topActivity.getIntent() != null
                && topActivity.getIntent().getBooleanExtra("isFromShare", false);
        if (isFromShare) {
            MusicUtils.tryEnterFloatMode(topActivity);
        } else {
            topActivity.finish();
        }
    }

    /**
     * Receives the message with what 1000 that onSingleTap posts. When it is delivered, the
     * controls stay visible only if the player is not playing. The null check guards against a
     * message arriving before controlVG is bound.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (controlVG != null) {
                updateControlStatus(!MediaPlayer.getInstance().isPlaying());
            }
        }
    };

    /**
     * Does nothing for a null item. Otherwise it clears the seek bar and both labels so a new
     * parse does not show the previous item's progress.
     */
    private void reset(MusicItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        mPlaySeekBar.setProgress(0);
        mPlaySeekBar.setSecondaryProgress(0);
        mCurrentTimeTV.setText("00:00");
        mTotalTimeTV.setText("00:00");
    }

    /**
     * Sizes the container to 16:9 of the screen width. For example, a width of 1080 gives
     * 1080*9/16 = 607, since integer division drops the .5. The root view gets the same height
     * plus 10dp.
     */
    private void resetVideoContainerSize() {
        ViewGroup.LayoutParams containerLps = containerView.getLayoutParams();
        containerLps.width = ThreadUtils.getScreenWidth(Framework.getContext());
        containerLps.height = containerLps.width * 9 / 16;
        containerView.setLayoutParams(containerLps);

        ViewGroup.LayoutParams lps = rootView.getLayoutParams();
        lps.width = ThreadUtils.getScreenWidth(Framework.getContext());
        lps.height = lps.width * 9 / 16 + DensityUtils.dp2px(getContext(), 10);
        rootView.setLayoutParams(lps);
    }

    /**
     * Registration is tied to window attachment, so tap events reach this view only while it is on
     * screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the main thread, which lets onSingleTap change views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGestureTapEvent(GestureSingleTapEvent event) {
        onSingleTap(event.getMotionEvent());
    }

    @Override
    public void onParseStart(MusicItemInfo itemInfo) {
        super.onParseStart(itemInfo);
        reset(itemInfo);
    }

    @Override
    public void onParseSuccess(MusicItemInfo itemInfo) {
        super.onParseSuccess(itemInfo);
        updateUIStatus(itemInfo);
    }

    /**
     * Pausing keeps the controls on screen so the user can resume.
     */
    @Override
    public void onPause(MusicItemInfo musicItemInfo) {
        updateControlStatus(true);
    }


    /**
     * On leaving picture-in-picture, the video surface is attached back into this view's
     * container. This goes through PlayerManager rather than MediaPlayer.
     */
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        if (!isInPictureInPictureMode) {
            PlayerManager.getInstance().getPlayer().attachContainer(videoContainer);
        }
    }

    /**
     * Skipped entirely while the player is floating. The muted toast appears only when the mute
     * icon is selected and the content is video.
     */
    @Override
    public void onPlay(MusicItemInfo musicItemInfo) {
        if (MediaPlayer.getInstance().isFloating()) {
            return;
        }
        attachVideoContainer();
        updateControlStatus(false);
        if (muteIV.isSelected()) {
            if (MediaPlayer.getInstance().isVideoType()) {
                ToastUtils.makeText(Framework.getContext(), StringRes.muted, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Pulls the final position from the player unless it is still loading, then shows the
     * controls. updateControlStatus sets the play icon's selected state again from isPlaying.
     */
    @Override
    public void onPlayCompleted(MusicItemInfo itemInfo, boolean isPlayMode) {
        if (!MediaPlayer.getInstance().isLoading()) {
            MediaPlayer player = MediaPlayer.getInstance();
            updatePlayProgress(player.getCurrentPosition(), player.getDuration(), player.getBufferPercentage());
        }
        mPlayIV.setSelected(false);
        updateControlStatus(true);
    }

    @Override
    public void onPlayProgress(BaseSourceInfo sourceInfo, int current, int total, int buffered) {
        updatePlayProgress(current, total, buffered);
    }

    /**
     * Each button is enabled only when the queue has an item in that direction.
     */
    @Override
    public void onQueueChanged() {
        mNextView.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        mPreviousView.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
    }

    /**
     * Attaches the surface again if needed and sets the mute icon from the player's actual mute
     * state.
     */
    public void onResume() {
        attachVideoContainer();
        muteIV.setSelected(MediaPlayer.getInstance().isMuted());
    }

    @Override
    public void onStop(MusicItemInfo musicItemInfo) {
        updateControlStatus(true);
    }

    /**
     * Ignores a null item or an empty video id. In picture-in-picture with an equal item, it only
     * refreshes through onResume. Otherwise it records the item and loads a thumbnail by putting
     * the video id into the thumbnail URL format. If the same item is already playing, it returns;
     * in every other case it starts playback at startSecond.
     */
    public void start(YTItem ytItem, int startSecond) {
        if (ytItem == null || TextUtils.isEmpty(ytItem.videoId)) {
            return;
        }

        if (MediaPlayer.getInstance().isInPictureInPictureMode() && ytItem.equals(mYTItem)) {
            onResume();
            return;
        }

        mYTItem = ytItem;
        Glide.with(getContext()).load(String.format(ApiUrls.getThumbnailUrlFormat(), ytItem.videoId))
                .placeholder(DrawableRes.placeholder)
                .into(snapshotIV);

        if (MediaPlayer.getInstance().isPlaying()) {
            YTItem playingItem = YTPlaybackHelper.getPlayingItem();
            if (playingItem != null && playingItem.equals(ytItem)) {
                return;
            }
        }
        YTPlaybackHelper.play(getContext(), ytItem, startSecond);
    }

    /**
     * Sets the total label from the item's duration string when that string is not empty.
     * updatePlayProgress later replaces it with the player's formatted total.
     */
    public void updateUIStatus(MusicItemInfo musicItemInfo) {
        if (musicItemInfo == null) {
            return;
        }

        mNextView.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        mPreviousView.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
        mPlayIV.setSelected(MediaPlayer.getInstance().isPlaying());
        if (!TextUtils.isEmpty(musicItemInfo.duration)) {
            mTotalTimeTV.setText(musicItemInfo.duration);
        }
    }

    /**
     * Secondary progress scales the buffered percentage onto the bar's max. For example, a total
     * of 200000 at 25% gives 50000. Labels are formatted from whole seconds, so a current value of
     * 65500 becomes 65.
     */
    private void updatePlayProgress(int current, int total, int bufferedPercent) {
        mPlaySeekBar.setMax(total);
        mPlaySeekBar.setProgress(current);
        mPlaySeekBar.setSecondaryProgress(mPlaySeekBar.getMax() * bufferedPercent / 100);
        mCurrentTimeTV.setText(TimeFormatter.format(current / 1000));
        mTotalTimeTV.setText(TimeFormatter.format(total / 1000));
    }

    /**
     * isVisible controls only the overlay. The audio animation, play icon and fullscreen button
     * are refreshed from the player's current mode and state on every call.
     */
    private void updateControlStatus(boolean isVisible) {
        controlVG.setVisibility(isVisible ? VISIBLE : GONE);

        audioPlayingView.setVisibility(MediaPlayer.getInstance().isMusicMode() ? VISIBLE : GONE);
        mPlayIV.setSelected(MediaPlayer.getInstance().isPlaying());
        fullscreenIV.setVisibility(MediaPlayer.getInstance().isVideoMode() ? VISIBLE : GONE);
    }

    /**
     * When the audio view is shown, it gets the first chance to take the tap, and a consumed tap
     * stops here. Removing pending messages before posting a new one means repeated taps restart
     * the two-second hide timer instead of stacking timers.
     */
    private void onSingleTap(MotionEvent event) {
        if (audioPlayingView.isShown() && audioPlayingView.checkAndInterceptEvent(event)) {
            return;
        }
        updateControlStatus(true);
        mHandler.removeMessages(1000);
        mHandler.sendEmptyMessageDelayed(1000, 2000);
    }

}
