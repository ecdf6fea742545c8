/*
 * Shows the play controls for the video music screen: track name and artist, a seek bar with A-B
 * loop markers, play/pause, previous/next, shuffle, repeat, like, speed, menu, playlist and return
 * buttons. Player callbacks from AbsPlayView (parse start/success/fail, progress, play, pause,
 * loading, queue changes) keep the widgets matched to the MediaPlayer and PlayQueueManager
 * singletons. Button clicks call those singletons, open dialogs or tell a PlaylistClickListener.
 * While the view is attached it is also registered on the default EventBus, which delivers A-B
 * play and speed-change events on the main thread. The seek area and the loading area are shown
 * one at a time, switched by showLoading and dismissLoading.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.DrawableRes;
import res.ResourceIds;
import res.LayoutIds;
import res.StringRes;

import app.dialog2.OfflineMusicDialog;
import app.dialog2.PlaySpeedDialog;
import app.dialog2.MusicItemMenuDialog2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvalia.music.base.event.ABPlayEvent;
import com.galvalia.music.base.event.PlaySpeedChangeEvent;
import com.galvalia.music.base.event.VideoPlayModeChangeEvent;
import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.galvalia.music.base.ui.view.ABLoopSeekBar;
import com.galvalia.music.base.ui.view.ABPlaySetView;
import com.galvalia.music.base.util.YTMusicLibrary;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.TimeFormatter;

import player.PlayerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import toast.ToastUtils;

import org.greenrobot.eventbus.ThreadMode;

public class VideoMusicPlayControlView extends AbsPlayView {

    private TextView mMusicNameTV;
    private TextView mSingerTV;

    private View mPreviousView;
    private View mNextView;

    private View mShuffleModeIV;
    private View mRepeatModeIV;
    private View mPlaylistIV;
    private View mMoreIV;

    /**
     * Holds playback position and duration in the same units MediaPlayer reports, which seekTo
     * takes back unchanged.
     */
    private ABLoopSeekBar mPlaySeekBar;

    private ImageView mPlayIV;
    private View mPreviousIV;
    private View mNextIV;

    /**
     * Toggled against mProgressBarVG so that exactly one of the seek bar group and the loading
     * group is visible.
     */
    private View mSeekbarVG;
    private View mProgressBarVG;
    private View mLikeIV;
    private View mMiddleBtn;

    /**
     * likeIV, shuffleModeIV, repeatModeIV and speedBtn are looked up with the same ids as mLikeIV,
     * mShuffleModeIV, mRepeatModeIV and mSpeedBtn; the typed fields are used for state and images,
     * the View fields for clicks.
     */
    private ImageView likeIV;
    private ImageView shuffleModeIV;
    private ImageView repeatModeIV;
    private ABPlaySetView abPlaySetView;
    private TextView speedBtn;
    private View mSpeedBtn;

    private TextView mTotalTimeTV;
    private TextView mCurrentTimeTV;

    /**
     * Optional; when it is null, playlist clicks do nothing.
     */
    private PlaylistClickListener mControlActionListener;

    /**
     * Starts as UNKNOWN; any other value makes updatePlayProgress fix the secondary progress at
     * 100 instead of scaling the buffer percentage.
     */
    private MusicItemInfo.DownloadStatus mDownloadStatus = MusicItemInfo.DownloadStatus.UNKNOWN;

    public VideoMusicPlayControlView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view itself, so bindView must run before any field is touched.
     */
    public VideoMusicPlayControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.video_music_play_control_view, this);

        bindView(this);

        // Starts in the selected play-button state; later callbacks and updateUIStatus replace it
        // with the real player state.
        mPlayIV.setSelected(true);
        mPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the drag ends, so moving the thumb does not issue a seek for every
            // progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                MediaPlayer.getInstance().seekTo(seek.getProgress());
            }
        });
        // When the A-B settings change, reads the new range and duration from the player and
        // redraws the loop markers on the seek bar.
        abPlaySetView.setAbPlaySettingChangeListener(() -> {
            int rangeStart = MediaPlayer.getInstance().getRangeStart();
            int rangeEnd = MediaPlayer.getInstance().getRangeEnd();
            int total = MediaPlayer.getInstance().getDuration();
            mPlaySeekBar.setABLoopPositions(rangeStart, rangeEnd, total);
        });

        // Shows the spinner straight away if the view is created while the player is still
        // loading, since no loading callback may come for that state.
        if (MediaPlayer.getInstance().isLoading()) {
            showLoading();
        }
    }

    private void bindView(View view) {
        mSingerTV = view.findViewById(ResourceIds.singerTV);
        mMusicNameTV = view.findViewById(ResourceIds.musicNameTV);

        mNextView = view.findViewById(ResourceIds.nextIV);
        mPreviousView = view.findViewById(ResourceIds.previousIV);

        mPlayIV = view.findViewById(ResourceIds.playIV);
        mPlaySeekBar = view.findViewById(ResourceIds.playSeekBar);
        mSeekbarVG = view.findViewById(ResourceIds.seekbarVG);
        mProgressBarVG = view.findViewById(ResourceIds.progressBarVG);

        mTotalTimeTV = view.findViewById(ResourceIds.totalTimeTV);
        mCurrentTimeTV = view.findViewById(ResourceIds.currentTimeTV);
        shuffleModeIV = view.findViewById(ResourceIds.shuffleModeIV);
        repeatModeIV = view.findViewById(ResourceIds.repeatModeIV);

        likeIV = view.findViewById(ResourceIds.likeIV);
        abPlaySetView = view.findViewById(ResourceIds.abPlaySetView);
        speedBtn = view.findViewById(ResourceIds.speedBtn);
        mLikeIV = view.findViewById(ResourceIds.likeIV);
        mShuffleModeIV = view.findViewById(ResourceIds.shuffleModeIV);
        mRepeatModeIV = view.findViewById(ResourceIds.repeatModeIV);
        mSpeedBtn = view.findViewById(ResourceIds.speedBtn);
        mMoreIV = view.findViewById(ResourceIds.moreIV);
        mPreviousIV = view.findViewById(ResourceIds.previousIV);
        mNextIV = view.findViewById(ResourceIds.nextIV);
        mPlaylistIV = view.findViewById(ResourceIds.playlistIV);
        mMiddleBtn = view.findViewById(ResourceIds.middleBtn);

        // The click handlers are attached through the View fields; each one forwards to a private
        // method further down.
        mLikeIV.setOnClickListener(v -> onLikeItemClicked());
        mShuffleModeIV.setOnClickListener(v -> onShuffleClicked());
        mRepeatModeIV.setOnClickListener(v -> onRepeatModeClicked());
        mSpeedBtn.setOnClickListener(v -> onSpeedItemClicked());
        mMoreIV.setOnClickListener(v -> onMoreClicked());
        mPlayIV.setOnClickListener(v -> onPlayItemClicked());
        mPreviousIV.setOnClickListener(v -> onPreviousItemClicked());
        mNextIV.setOnClickListener(v -> onNextItemClicked());
        mPlaylistIV.setOnClickListener(v -> onPlaylistClicked());
        mMiddleBtn.setOnClickListener(v -> onReturnClicked());
    }

    public void setControlActionListener(PlaylistClickListener l) {
        mControlActionListener = l;
    }

    /**
     * Runs on the main thread through EventBus; only makes the A-B settings view visible, whatever
     * the event holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onABPlayEvent(ABPlayEvent event) {
        abPlaySetView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the speed label at normal speed 1.0; at 1.5, for example, it is shown with the text
     * built from play_speed_format and "1.5".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeedChangedEvent(PlaySpeedChangeEvent event) {
        speedBtn.setVisibility(MediaPlayer.getInstance().getSpeed() == 1.0f ? View.GONE : View.VISIBLE);
        speedBtn.setText(getContext().getString(StringRes.play_speed_format, String.valueOf(MediaPlayer.getInstance().getSpeed())));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregister in onDetachedFromWindow, so events arrive only
        // while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onMusicInfoChanged(MusicItemInfo musicItemInfo) {
        mMusicNameTV.setText(musicItemInfo.getTrack());
        mSingerTV.setText(musicItemInfo.getArtist());
    }

    @Override
    public void onPlayRepeatModeChanged() {
        updateRepeatStatus(false);
    }

    /**
     * Pulls the current position, duration and buffer percentage from the player to draw a final
     * progress update, then shows the play button as not playing.
     */
    @Override
    public void onPlayCompleted(MusicItemInfo musicItemInfo, boolean isSameItem) {
        MediaPlayer mediaPlayer = MediaPlayer.getInstance();
        updatePlayProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), mediaPlayer.getBufferPercentage());
        mPlayIV.setSelected(false);
    }

    @Override
    public void onPlayProgress(BaseSourceInfo sourceInfo, int currentPosition, int duration, int percent) {
        updatePlayProgress(currentPosition, duration, percent);
        // Progress ticks also clear the spinner once the player reports it is no longer loading.
        if (!MediaPlayer.getInstance().isLoading()) {
            dismissLoading();
        }
    }

    @Override
    public void onPause(MusicItemInfo musicItemInfo) {
        mPlayIV.setSelected(false);
        dismissLoading();
    }

    @Override
    public void onPlay(MusicItemInfo musicItemInfo) {
        mPlayIV.setSelected(true);
        dismissLoading();
    }

    @Override
    public void onStop(MusicItemInfo musicItemInfo) {
        mPlayIV.setSelected(false);
    }

    /**
     * Clears progress and times for the new item and shows its title and artist before the source
     * is resolved, then shows the loading state.
     */
    @Override
    public void onParseStart(MusicItemInfo musicItemInfo) {
        super.onParseStart(musicItemInfo);
        reset(musicItemInfo);
        showLoading();
    }

    @Override
    public void onParseFail(MusicItemInfo musicItemInfo, int msgId) {
        super.onParseFail(musicItemInfo, msgId);
        dismissLoading();
    }

    @Override
    public void onParseSuccess(MusicItemInfo musicItemInfo) {
        super.onParseSuccess(musicItemInfo);
        // Refreshes every control for the resolved item first.
        updateUIStatus(musicItemInfo);
        MediaPlayer mediaPlayer = MediaPlayer.getInstance();
        // If the player is not loading, it reuses onPlayCompleted to sync the seek bar with the
        // player, which also sets the play button to not selected after updateUIStatus set it from
        // isPlaying.
        if (!mediaPlayer.isLoading()) {
            onPlayCompleted(mediaPlayer.getCurrentItem(), false);
        }
    }

    @Override
    public void onLoadingStatusChanged(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            dismissLoading();
        }
    }

    public void onMainColorChanged(int mainColor, Bitmap cover) {

    }

    @Override
    public void onQueueChanged() {
        // Previous/next are enabled only while the queue has an item in that direction.
        mNextView.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        mPreviousView.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
    }

    @Override
    public void onErrorEvent(int errCode) {
        super.onErrorEvent(errCode);
        dismissLoading();
    }

    /**
     * Does nothing for a null item. Otherwise syncs repeat icon (without toast), labels, queue
     * buttons, play state, shuffle, like and speed.
     */
    public void updateUIStatus(MusicItemInfo musicItemInfo) {
        if (musicItemInfo == null) return;

        updateRepeatStatus(false);
        mMusicNameTV.setText(musicItemInfo.getTrack());
        mSingerTV.setText(musicItemInfo.getArtist());
        mMusicNameTV.setSelected(true);

        mNextView.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        mPreviousView.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);

        mPlayIV.setSelected(MediaPlayer.getInstance().isPlaying());

        // Only a non-empty duration string replaces the total time, so an empty one leaves the
        // earlier text, such as the "00:00" set by reset.
        if (!TextUtils.isEmpty(musicItemInfo.duration)) {
            mTotalTimeTV.setText(musicItemInfo.duration);
        }

        shuffleModeIV.setSelected(PlayQueueManager.getInstance().isShuffle());
        likeIV.setSelected(YTMusicLibrary.isVideoLiked(getContext(), musicItemInfo));
        // Podcast items hide shuffle and repeat; other items show both.
        shuffleModeIV.setVisibility(musicItemInfo.isPodcast ? View.GONE : View.VISIBLE);
        repeatModeIV.setVisibility(musicItemInfo.isPodcast ? View.GONE : View.VISIBLE);
        speedBtn.setVisibility(MediaPlayer.getInstance().getSpeed() == 1.0f ? View.GONE : View.VISIBLE);
    }

    private void reset(MusicItemInfo musicItemInfo) {
        // Skips a null item; otherwise zeroes the primary and secondary progress and both time
        // labels.
        if (musicItemInfo == null) return;
        mPlaySeekBar.setProgress(0);
        mPlaySeekBar.setSecondaryProgress(0);
        mCurrentTimeTV.setText("00:00");
        mTotalTimeTV.setText("00:00");
        mSingerTV.setText(musicItemInfo.getArtist());

        // Marks the title selected; updateUIStatus does the same after setting the text.
        mMusicNameTV.setSelected(true);
        mMusicNameTV.setText(musicItemInfo.getTrack());
    }

    private void showLoading() {
        // Without a network an online item cannot load, so no spinner is shown for it
        if (!NetUtil.isNetworkAvailable(getContext())) {
            // With no network and no current item, the spinner is still shown.
            if (mMusicItemInfo != null && !mMusicItemInfo.isLocalFile()) {
                dismissLoading();
                return;
            }
        }

        mSeekbarVG.setVisibility(View.GONE);
        mProgressBarVG.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        mSeekbarVG.setVisibility(View.VISIBLE);
        mProgressBarVG.setVisibility(View.GONE);
    }

    private void checkAndShowNoConnection(MusicItemInfo musicItemInfo) {
        if (!musicItemInfo.isLocalFile() && !NetUtil.isNetworkAvailable(getContext())) {
            new OfflineMusicDialog(getContext()).show();
        }
    }

    private void updatePlayProgress(int progress, int totalDuration, int loadProgress) {

        // Ignores the update where position is 0 and buffering is at 100 percent, so such a report
        // leaves the seek bar and time labels unchanged.
        if (progress == 0 && loadProgress == 100) return;

        mPlaySeekBar.setMax(totalDuration);

        mPlaySeekBar.setProgress(progress);
        if (mDownloadStatus != MusicItemInfo.DownloadStatus.UNKNOWN) {
            mPlaySeekBar.setSecondaryProgress(100);
        } else {
            // Scales the buffer percentage to the seek bar range: with a max of 200000 and 45
            // percent, secondary progress is 200000 * 45 / 100 = 90000.
            mPlaySeekBar.setSecondaryProgress(mPlaySeekBar.getMax() * loadProgress / 100);
        }

        // Both values are divided by 1000 before formatting, so 125000 becomes 125; integer
        // division drops the remainder.
        mCurrentTimeTV.setText(TimeFormatter.format(progress / 1000));
        mTotalTimeTV.setText(TimeFormatter.format(totalDuration / 1000));
    }

    /**
     * Sets the repeat icon from the queue's mode; the toast is shown only when isUserAction is
     * true. A mode other than the three listed leaves the icon unchanged.
     */
    private void updateRepeatStatus(boolean isUserAction) {
        int repeatMode = PlayQueueManager.getInstance().getRepeatMode();
        switch (repeatMode) {
            case PlayQueueManager.MODE_REPEAT_ONE:
                repeatModeIV.setImageResource(DrawableRes.ic_repeat_one);
                if (isUserAction) {
                    ToastUtils.success(Framework.getContext(), StringRes.repeat_one).show();
                }
                break;
            case PlayQueueManager.MODE_REPEAT_LIST:
                repeatModeIV.setImageResource(DrawableRes.ic_repeat_all);
                if (isUserAction) {
                    ToastUtils.info(Framework.getContext(), StringRes.repeat_all).show();
                }
                break;
            case PlayQueueManager.MODE_ONCE:
                repeatModeIV.setImageResource(DrawableRes.ic_repeat_off);
                if (isUserAction) {
                    ToastUtils.info(Framework.getContext(), StringRes.repeat_off).show();
                }
                break;
        }
    }

    private void onNextItemClicked() {
        MediaPlayer.getInstance().skipToNext();
    }

    private void onPreviousItemClicked() {
        MediaPlayer.getInstance().skipToPrevious();
    }

    /**
     * Needs a current item with source info; without one the click is ignored.
     */
    private void onPlayItemClicked() {
        MusicItemInfo musicItemInfo = mMusicItemInfo;
        if (musicItemInfo == null || musicItemInfo.getSourceInfo() == null) return;
        MediaPlayer.getInstance().togglePlayPause();
        // Toggling happens first; the offline dialog then appears for a non-local item when there
        // is no network.
        checkAndShowNoConnection(mMusicItemInfo);
    }

    private void onShuffleClicked() {
        PlayQueueManager.getInstance().toggleShuffle();
        // Reads the shuffle state back from the queue after toggling, so the icon and toast show
        // the queue's actual state.
        shuffleModeIV.setSelected(PlayQueueManager.getInstance().isShuffle());
        ToastUtils.info(Framework.getContext(), PlayQueueManager.getInstance().isShuffle() ? StringRes.shuffle_on : StringRes.shuffle_off).show();
    }

    private void onRepeatModeClicked() {
        // The queue advances to its next repeat mode; updateRepeatStatus then shows its icon and
        // toast.
        PlayQueueManager.getInstance().switchRepeatMode();
        updateRepeatStatus(true);

        // Changing the repeat mode can change whether a next or previous item exists, so both
        // buttons are re-evaluated here.
        mNextView.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        mPreviousView.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
    }

    private void onSpeedItemClicked() {
        PlaySpeedDialog dlg = new PlaySpeedDialog(getContext());
        dlg.show();
    }

    private void onMoreClicked() {
        // Ignored when there is no current item.
        if (mMusicItemInfo == null) return;
        MusicItemMenuDialog2 dlg = new MusicItemMenuDialog2(getContext(), mMusicItemInfo);
        dlg.show();
    }

    private void onLikeItemClicked() {
        if (mMusicItemInfo == null) return;
        YTMusicLibrary.toggleLike(getContext(), mMusicItemInfo);
        // Flips the icon locally instead of asking the library again, so it stays correct only if
        // toggleLike always inverts the liked state.
        likeIV.setSelected(!likeIV.isSelected());
    }

    private void onPlaylistClicked() {
        if (mControlActionListener != null) {
            mControlActionListener.onPlaylistClick();
        }
    }

    private void onReturnClicked() {
        // Turns off PlayerUtils and posts VideoPlayModeChangeEvent(false) for subscribers to
        // handle.
        PlayerUtils.setEnabled(false);
        EventBus.getDefault().post(new VideoPlayModeChangeEvent(false));
    }

    /**
     * Single callback for the playlist button; the host sets it through setControlActionListener.
     */
    public interface PlaylistClickListener {
        void onPlaylistClick();
    }
}
