/*
 * Video playback control overlay that inflates its layout, wires its buttons to the MediaPlayer
 * singleton and mirrors player callbacks from AbsPlayView in the seek bar, time labels, loading
 * spinner and play button. Controls hide themselves: most interactions call
 * scheduleHideActionMessage, which queues a main-looper message that fades out the visible control
 * group after DELAY_TIME. Dialogs cancel that message while open and reschedule it on dismiss. The
 * isLocked flag decides whether show and hide act on contentVG or on the unlock group. EventBus
 * subscriptions are active only between attach and detach, and every show or hide posts
 * SetMainVideoActionEvent.
 */
package com.galvalia.music.base.ui.view;

import app.dialog2.AudioTrackDialog;
import app.dialog2.PlaySpeedDialog;
import app.dialog2.SubtitleDialog;
import app.dialog2.SubtitleTrackDialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.galvalia.app.youtube.api.model.YTSubtitle;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTSubtitleCallback;
import com.galvalia.music.base.api.IYTMusicService;
import com.galvalia.music.base.event.ABPlayEvent;
import com.galvalia.music.base.event.PlaylistVisibleChangedEvent;
import com.galvalia.music.base.event.SetMainVideoActionEvent;
import com.galvalia.music.base.event.ToggleVideoActionEvent;
import com.galvalia.music.base.event.VideoAspectPlayModeChangeEvent;
import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.play.cast.event.CastConnectedEvent;
import com.mpplay.play.cast.event.CastDisconnectedEvent;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.ToggleFullscreenEvent;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.PlayPositionStore;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;
import com.dalmelia.library.base.service.ILocalService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import anim.AnimatorEndListener;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import player.AspectRatioHelper;

import toast.ToastUtils;

public class VideoPlayControlView extends AbsPlayView {

    /**
     * Milliseconds from the last scheduling call until the controls fade out.
     */
    public static final int DELAY_TIME = 3000;
    private static final int MESSAGE_HIDE_ACTION = 1001;

    private ImageView mPlayIV;
    private ImageView aspectIV;
    private TextView speedTV;
    private View unlockVG;
    private View mFullscreenIV;
    private View mLockIV;
    private View mUnlockVG;
    private View mUpNextBtn;
    /**
     * Read by getContentVG, so lock state redirects every show, hide and fullscreen visibility
     * change to unlockVG; only onLockClicked and onUnlockClicked change it.
     */
    private boolean isLocked = false;
    private ABLoopSeekBar mPlaySeekBar;
    private ABPlaySetView abPlaySetView;
    private TextView mTotalTimeTV;
    private TextView mCurrentTimeTV;
    private View mSeekbarVG;
    private View mProgressBarVG;
    private View mPreviousView;
    private View mNextView;
    private View mNextIV;
    private View mPreviousIV;
    private View mSpeedTV;
    private View mAspectIV;
    private View mAudioTrackIV;
    private View mSubtitleIV;
    /**
     * Cleared by checkAndShowSubtitle and filled asynchronously; when non-empty, the subtitle
     * button opens the summary service instead of the track or subtitle dialogs.
     */
    private List<YTSubtitle> mYTSubtitleList;

    private View contentVG;
    private VideoControlActionListener mVideoControlActionListener;

    /**
     * Runs on the main looper so hideAction touches views on the UI thread; while the AB-loop
     * panel is shown the hide is skipped and nothing reschedules it, so the controls stay up until
     * the next interaction.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_HIDE_ACTION) {
                if (!abPlaySetView.isShown()) {
                    hideAction();
                }
            }
        }
    };

    public VideoPlayControlView(Context context) {
        this(context, null);
    }

    public VideoPlayControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view must come before bindView, which looks up the children that
        // this call creates.
        LayoutInflater.from(context).inflate(LayoutIds.layoutVideoPlayControl, this);
        bindView(this);
        mPlayIV.setSelected(true);
        // In landscape the controls start invisible; the lock flag is still false here, so this
        // always targets contentVG.
        getContentVG().setVisibility(ThreadUtils.isLandscape(context) ? View.INVISIBLE : View.VISIBLE);

        mPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MediaPlayer.getInstance().seekTo(seekBar.getProgress());
            }
        });

        // Re-reads the loop range and duration on each AB setting change, so the markers match the
        // player's current values.
        abPlaySetView.setAbPlaySettingChangeListener(() -> {
            int startPos = MediaPlayer.getInstance().getRangeStart();
            int endPos = MediaPlayer.getInstance().getRangeEnd();
            int duration = MediaPlayer.getInstance().getDuration();
            mPlaySeekBar.setABLoopPositions(startPos, endPos, duration);
        });
        // The view can be created while a source is already loading, so the spinner is shown up
        // front.
        if (MediaPlayer.getInstance().isLoading()) {
            showLoading();
        }

        // update status
        if (MediaPlayer.getInstance().isPlaying()) {
            // When playback is not yet running, subtitles are fetched later from onParseSuccess
            // instead.
            checkAndShowSubtitle(MediaPlayer.getInstance().getCurrentItem());
        }
        // After a short delay, hides the controls if playback is running, so a view created
        // mid-playback does not keep its overlay up.
        ThreadUtils.postDelayed(() -> {
            if (MediaPlayer.getInstance().isPlaying()) {
                hideAction();
            }
        }, 50);
    }

    /**
     * Several ids are looked up twice into separate fields (nextIV, previousIV, speedTV, aspectIV,
     * unlockVG), so each pair of fields refers to the same view.
     */
    private void bindView(View rootV) {
        mNextView = rootV.findViewById(ViewIds.nextIV);
        mPreviousView = rootV.findViewById(ViewIds.previousIV);
        mPlayIV = rootV.findViewById(ViewIds.playIV);
        mPlaySeekBar = rootV.findViewById(ViewIds.playSeekBar);
        mSeekbarVG = rootV.findViewById(ViewIds.seekbarVG);
        mProgressBarVG = rootV.findViewById(ViewIds.progressBarVG);
        mTotalTimeTV = rootV.findViewById(ViewIds.totalTimeTV);
        mCurrentTimeTV = rootV.findViewById(ViewIds.currentTimeTV);
        abPlaySetView = rootV.findViewById(ViewIds.abPlaySetView);
        speedTV = rootV.findViewById(ViewIds.speedTV);
        aspectIV = rootV.findViewById(ViewIds.aspectIV);
        contentVG = rootV.findViewById(ViewIds.contentVG);
        unlockVG = rootV.findViewById(ViewIds.unlockVG);
        mPreviousIV = rootV.findViewById(ViewIds.previousIV);
        mNextIV = rootV.findViewById(ViewIds.nextIV);
        mUpNextBtn = rootV.findViewById(ViewIds.upNextBtn);
        mSpeedTV = rootV.findViewById(ViewIds.speedTV);
        mAspectIV = rootV.findViewById(ViewIds.aspectIV);
        mAudioTrackIV = rootV.findViewById(ViewIds.audioTrackIV);
        mFullscreenIV = rootV.findViewById(ViewIds.fullscreenIV);
        mSubtitleIV = rootV.findViewById(ViewIds.subtitleIV);
        mLockIV = rootV.findViewById(ViewIds.lockIV);
        mUnlockVG = rootV.findViewById(ViewIds.unlockVG);

        mPlayIV.setOnClickListener(v -> onPlayItemClicked());
        mPreviousIV.setOnClickListener(v -> onPreviousItemClicked());
        mNextIV.setOnClickListener(v -> onNextItemClicked());
        mUpNextBtn.setOnClickListener(v -> onUpNextClicked());
        mSpeedTV.setOnClickListener(v -> onSpeedItemClicked());
        mAspectIV.setOnClickListener(v -> onAspectClicked());
        mAudioTrackIV.setOnClickListener(v -> onAudioTrackClicked());
        mFullscreenIV.setOnClickListener(v -> onFullscreenClicked());
        mSubtitleIV.setOnClickListener(v -> onSubtitleClicked());
        mLockIV.setOnClickListener(v -> onLockClicked());
        mUnlockVG.setOnClickListener(v -> onUnlockClicked());
        contentVG.setOnClickListener(v -> onRootViewClicked());
    }

    /**
     * Clears the list first, so subtitles from an earlier item cannot route the subtitle button
     * while the new request is pending or when no request is made.
     */
    private void checkAndShowSubtitle(MusicItemInfo item) {
        mYTSubtitleList = null;
        boolean isVideoSubtitle = MediaPlayer.getInstance().isVideoType()
            && !TextUtils.isEmpty(item.ytVideoId);
        if (isVideoSubtitle) {
            checkAndUpdateSummaryStatus(item.ytVideoId);
        }
    }

    /**
     * Asks for the subtitles of one YouTube video asynchronously and keeps the result only if that
     * video is still the current item.
     */
    private void checkAndUpdateSummaryStatus(String ytVideoId) {
        YTDataHelper.requestSubtitles(ytVideoId, new YTSubtitleCallback<List<YTSubtitle>>() {
            @Override
            public void onSuccess(List<YTSubtitle> ytSubtitleList) {
                handleSubtitles(ytSubtitleList);
            }

            private void handleSubtitles(List<YTSubtitle> list) {
                MusicItemInfo current = MediaPlayer.getInstance().getCurrentItem();
                // The reply may arrive after the track has changed; keeping it then would attach
                // another video's subtitles to the current item.
                if (current == null || !TextUtils.equals(current.ytVideoId, ytVideoId)) {
                    return;
                }
                mYTSubtitleList = list;
            }
        });
    }

    private void dismissLoading() {
        mSeekbarVG.setVisibility(VISIBLE);
        mProgressBarVG.setVisibility(GONE);
    }

    private View getContentVG() {
        return isLocked ? unlockVG : contentVG;
    }

    private void hideAction() {
        View contentVG = getContentVG();
        // The view may be detached, or its activity finishing, when the delayed message or a cast
        // event arrives.
        if (contentVG == null || !ThreadUtils.isActivityAlive(getContext())) {
            return;
        }
        EventBus.getDefault().post(new SetMainVideoActionEvent(false));
        contentVG.animate()
            .alpha(0f)
            .setDuration(300)
            .setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Alpha stays at 0 after the fade; showAction animates it back to 1.
                    contentVG.setVisibility(INVISIBLE);
                }
            })
            .start();
    }

    private void onAspectClicked() {
        scheduleHideActionMessage();
        // Cycles the player's aspect ratio first, then reads it back to choose the icon and
        // notifies listeners.
        AspectRatioHelper.switchAspectRatio(getContext());
        aspectIV.setImageResource(AspectRatioHelper.getRatioType(MediaPlayer.getInstance().getAspectRatio()));
        EventBus.getDefault().post(new VideoAspectPlayModeChangeEvent());
    }

    private void onAudioTrackClicked() {
        List trackInfoList = MediaPlayer.getInstance().getAudioTracks();
        // With no tracks only a toast is shown and the pending hide message is left as it was.
        if (CollectionUtils.isEmpty(trackInfoList)) {
            ToastUtils.makeText(Framework.getContext(), StringIds.noAudioTrack).show();
            return;
        }
        // Stops the overlay from fading while the dialog is open; dismissal restarts the full
        // delay.
        mHandler.removeMessages(MESSAGE_HIDE_ACTION);
        AudioTrackDialog dialog = new AudioTrackDialog(getContext(), trackInfoList);
        dialog.setOnDismissListener(dialog1 -> {
            scheduleHideActionMessage();
        });
        dialog.show();
    }

    /**
     * Only requests landscape orientation; the visibility change comes later through
     * ToggleFullscreenEvent.
     */
    private void onFullscreenClicked() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Swaps the full controls for the unlock group, which from now on is the group that show and
     * hide animate.
     */
    private void onLockClicked() {
        isLocked = true;
        contentVG.setVisibility(INVISIBLE);
        unlockVG.setVisibility(VISIBLE);
        scheduleHideActionMessage();
    }

    private void onNextItemClicked() {
        MediaPlayer.getInstance().skipToNext();
        scheduleHideActionMessage();
    }

    private void onPlayItemClicked() {
        // Does nothing until an item with a source has been delivered by the parse callbacks.
        if (mMusicItemInfo == null || mMusicItemInfo.getSourceInfo() == null) {
            return;
        }
        // Pausing from here cancels the hide so the controls stay visible; onPlay reschedules it
        // when playback resumes.
        if (MediaPlayer.getInstance().isPlaying()) {
            mHandler.removeMessages(MESSAGE_HIDE_ACTION);
        }
        MediaPlayer.getInstance().togglePlayPause();
    }

    private void onPreviousItemClicked() {
        MediaPlayer.getInstance().skipToPrevious();
        scheduleHideActionMessage();
    }

    /**
     * In landscape taps are ignored; in portrait the toggle goes through EventBus and comes back
     * to onToggleActionEvent, so other subscribers see it too.
     */
    private void onRootViewClicked() {
        if (ThreadUtils.isLandscape(getContext())) {
            return;
        }
        EventBus.getDefault().post(new ToggleVideoActionEvent());
    }

    private void onSpeedItemClicked() {
        mHandler.removeMessages(MESSAGE_HIDE_ACTION);
        PlaySpeedDialog dialog = new PlaySpeedDialog(getContext());
        dialog.setSpeedListener(playSpeed -> {
            // Shows the speed read back from the player rather than the callback argument, so the
            // label matches what the player applied.
            String speedDesc = getContext().getString(StringIds.speedFormat, String.valueOf(MediaPlayer.getInstance().getSpeed()));
            speedTV.setText(speedDesc);
        });
        dialog.setOnDismissListener(dialog1 -> {
            scheduleHideActionMessage();
        });
        dialog.show();
    }

    /**
     * Order of choice: YouTube summary when subtitles were fetched, then the player's embedded
     * subtitle tracks, else the generic subtitle dialog.
     */
    private void onSubtitleClicked() {
        if (!CollectionUtils.isEmpty(mYTSubtitleList)) {
            ILocalService service = Framework.getService("ytm_service");
            // If the service is missing or of another type, nothing opens and the hide timer is
            // left unchanged.
            if (service instanceof IYTMusicService) {
                ((IYTMusicService) service).showSummary(getContext(), mMusicItemInfo, mYTSubtitleList);
            }
            return;
        }

        mHandler.removeMessages(MESSAGE_HIDE_ACTION);
        List trackInfoList = MediaPlayer.getInstance().getSubtitleTracks();
        if (!CollectionUtils.isEmpty(trackInfoList)) {
            SubtitleTrackDialog trackDialog = new SubtitleTrackDialog(getContext(), trackInfoList);
            trackDialog.setOnDismissListener(dialog -> {
                scheduleHideActionMessage();
            });
            trackDialog.show();
            return;
        }

        SubtitleDialog dialog = new SubtitleDialog(getContext(), mMusicItemInfo);
        dialog.setOnDismissListener(dialog1 -> {
            scheduleHideActionMessage();
        });
        dialog.show();
    }

    private void onUnlockClicked() {
        isLocked = false;
        contentVG.setVisibility(VISIBLE);
        unlockVG.setVisibility(GONE);
        scheduleHideActionMessage();
    }

    /**
     * Cancels the hide while the up-next action runs; with no listener set the tap only stops the
     * countdown.
     */
    private void onUpNextClicked() {
        mHandler.removeMessages(MESSAGE_HIDE_ACTION);
        if (mVideoControlActionListener != null) {
            mVideoControlActionListener.onUpNext();
        }
    }

    /**
     * Clears progress, buffer and both time labels for a new item; a null item leaves them
     * untouched.
     */
    private void reset(MusicItemInfo item) {
        if (item == null) {
            return;
        }
        mPlaySeekBar.setProgress(0);
        mPlaySeekBar.setSecondaryProgress(0);
        mCurrentTimeTV.setText("00:00");
        mTotalTimeTV.setText("00:00");
    }

    /**
     * Removing before sending keeps at most one pending message, so each call restarts the full
     * 3000 ms countdown instead of stacking hides.
     */
    private void scheduleHideActionMessage() {
        mHandler.removeMessages(MESSAGE_HIDE_ACTION);
        mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_ACTION, DELAY_TIME);
    }

    /**
     * Visibility must be set before the alpha animation, since an invisible view would fade in
     * unseen; ending by scheduling a hide makes every show temporary.
     */
    private void showAction() {
        EventBus.getDefault().post(new SetMainVideoActionEvent(true));
        View contentVG = getContentVG();
        contentVG.setVisibility(VISIBLE);
        contentVG.animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentVG.setAlpha(1f);
                    }
                })
                .start();
        scheduleHideActionMessage();
    }

    private void showLoading() {
        mSeekbarVG.setVisibility(GONE);
        mProgressBarVG.setVisibility(VISIBLE);
    }

    private void toggleAction() {
        // isShown also needs every ancestor to be visible, so a hidden parent makes this call
        // showAction.
        if (getContentVG().isShown()) {
            hideAction();
        } else {
            showAction();
        }
    }

    /**
     * Positions are in milliseconds and labels in seconds; for example 45000 of 200000 with buffer
     * 25 gives progress 45000, secondary 200000*25/100 = 50000, and labels from 45 and 200
     * seconds.
     */
    private void updatePlayProgress(int currentPosition, int totalPosition, int bufferPercentage) {
        // A report of position 0 with buffer 100 is ignored, so the bar and labels keep their last
        // values.
        if (currentPosition == 0 && bufferPercentage == 100) {
            return;
        }

        mPlaySeekBar.setMax(totalPosition);
        mPlaySeekBar.setProgress(currentPosition);
        mPlaySeekBar.setSecondaryProgress(mPlaySeekBar.getMax() * bufferPercentage / 100);

        mCurrentTimeTV.setText(TimeFormatter.format(currentPosition / 1000));
        mTotalTimeTV.setText(TimeFormatter.format(totalPosition / 1000));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscriptions live only while attached; detaching also drops any pending hide so it
        // cannot fire on a detached view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeMessages(MESSAGE_HIDE_ACTION);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onErrorEvent(int err) {
        super.onErrorEvent(err);
        // An error ends loading, so the seek bar comes back in place of the spinner.
        dismissLoading();
    }

    @Override
    public void onLoadingStatusChanged(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            dismissLoading();
        }
    }

    @Override
    public void onParseFail(MusicItemInfo item, int errCode) {
        super.onParseFail(item, errCode);
        dismissLoading();
    }

    @Override
    public void onParseStart(MusicItemInfo item) {
        // A new item is being resolved: clears the old progress and shows the spinner until
        // loading or progress callbacks end it.
        super.onParseStart(item);
        reset(item);
        showLoading();
    }

    @Override
    public void onParseSuccess(MusicItemInfo item) {
        super.onParseSuccess(item);
        updateUIStatus(item);
        // If the player is not loading, onPlayCompleted is reused to copy the current position,
        // duration and buffer into the seek bar, which also clears the play button's selected
        // state.
        if (!MediaPlayer.getInstance().isLoading()) {
            onPlayCompleted(MediaPlayer.getInstance().getCurrentItem(), false);
        }
        scheduleHideActionMessage();
        // Subtitle lookup runs after each successful parse so the list always belongs to the new
        // item.
        checkAndShowSubtitle(item);
    }

    @Override
    public void onPause(MusicItemInfo item) {
        // Selected marks the playing state; pausing also cancels the hide so paused controls stay
        // visible.
        mPlayIV.setSelected(false);
        mHandler.removeMessages(MESSAGE_HIDE_ACTION);
    }

    @Override
    public void onPlay(MusicItemInfo item) {
        mPlayIV.setSelected(true);
        scheduleHideActionMessage();
    }

    @Override
    public void onPlayCompleted(MusicItemInfo item, boolean next) {
        MediaPlayer mediaPlayer = MediaPlayer.getInstance();
        updatePlayProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), mediaPlayer.getBufferPercentage());
        mPlayIV.setSelected(false);
    }

    @Override
    public void onPlayProgress(BaseSourceInfo mediaInfo, int progress, int duration, int bufferPercentage) {
        updatePlayProgress(progress, duration, bufferPercentage);
        // Progress while the player reports loading keeps the spinner up; the first update after
        // loading swaps the seek bar back in.
        if (!MediaPlayer.getInstance().isLoading()) {
            dismissLoading();
        }
    }

    @Override
    public void onPlayRepeatModeChanged() {
        // Next and previous are enabled only when the queue has an item in that direction under
        // the current repeat mode.
        mNextView.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        mPreviousView.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaylistDismissEvent(PlaylistVisibleChangedEvent event) {
        // Closing the playlist restarts the countdown; opening it leaves the pending hide in
        // place.
        if (!event.isVisible()) {
            scheduleHideActionMessage();
        }
    }

    @Override
    public void onQueueChanged() {
        mNextView.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        mPreviousView.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
    }

    @Override
    public void onStop(MusicItemInfo item) {
        mPlayIV.setSelected(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToggleActionEvent(ToggleVideoActionEvent event) {
        // Landscape is ignored here as well as in onRootViewClicked.
        if (ThreadUtils.isLandscape(getContext())) {
            return;
        }
        toggleAction();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToggleFullscreenEvent(ToggleFullscreenEvent event) {
        View contentVG = getContentVG();
        // Landscape hides the current control group; returning to portrait shows it and starts a
        // new countdown.
        contentVG.setVisibility(event.isLandscape() ? View.INVISIBLE : View.VISIBLE);
        if (!event.isLandscape()) {
            showAction();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastConnectedEvent(CastConnectedEvent event) {
        // Showing the controls on cast connect also schedules their auto-hide.
        showAction();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastDisconnectedEvent(CastDisconnectedEvent event) {
        hideAction();
    }

    public void setControlActionListener(VideoControlActionListener controlActionListener) {
        mVideoControlActionListener = controlActionListener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onABPlayEvent(ABPlayEvent event) {
        // While this panel is shown, the handler skips its hide, so the controls stay up.
        abPlaySetView.setVisibility(View.VISIBLE);
    }

    public void updateUIStatus(MusicItemInfo item) {
        if (item == null) {
            return;
        }
        // Speed label uses the speed stored for this item, not the player's current speed as
        // onSpeedItemClicked does.
        String speedDesc = getContext().getString(StringIds.speedFormat, String.valueOf(PlayPositionStore.getPlaySpeed(item)));
        speedTV.setText(speedDesc);
        mNextView.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        mPreviousView.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
        mPlayIV.setSelected(MediaPlayer.getInstance().isPlaying());
        // The item's own duration text is used only until updatePlayProgress writes the player's
        // duration.
        if (!TextUtils.isEmpty(item.duration)) {
            mTotalTimeTV.setText(item.duration);
        }
    }

    /**
     * Lets the host react to the up-next button, which this view does not handle itself.
     */
    public interface VideoControlActionListener {
        void onUpNext();
    }
}
