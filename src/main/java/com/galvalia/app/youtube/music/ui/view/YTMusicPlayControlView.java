/*
 * A playback control panel for a music player. It inflates its layout, binds the controls and
 * sends clicks to the shared MediaPlayer and PlayQueueManager singletons. It redraws itself from
 * the player callbacks it overrides from AbsPlayView: parse start, success and failure, progress,
 * play and pause, queue and repeat changes. While attached to a window it also handles EventBus
 * events for recognition, A-B looping and speed. mDownloadStatus decides how the seek bar's
 * secondary progress is drawn, and the base class's mMusicItemInfo gates every action that needs a
 * current item.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.ColorIds;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import res.DrawableIds;
import res.LayoutIds;
import res.ResourceIds;
import res.StringRes;

import app.dialog2.OfflineMusicDialog;
import app.dialog2.PlaylistPickerDialog;
import app.dialog2.SimpleInfoDialog;
import app.dialog2.PlaySpeedDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.music.base.event.ABPlayEvent;
import com.galvalia.music.base.event.PlaySpeedChangeEvent;
import com.galvalia.music.base.event.SmartRecognizeFinishEvent;
import com.galvalia.music.base.event.SmartRecognizeStartEvent;
import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.galvalia.music.base.ui.EditMusicInfoActivity;
import com.galvalia.music.base.ui.view.ABLoopSeekBar;
import com.galvalia.music.base.ui.view.ABPlaySetView;
import com.galvalia.music.base.util.MusicLinkHelper;
import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.base.util.YTMusicLibrary;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.galvalia.music.base.util.MusicDownloadHelper;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;

import toast.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses can change the inflated layout through getLayout and turn off the styled bottom bar
 * and the download/playlist swapping through isYTMStyle.
 */
public class YTMusicPlayControlView extends AbsPlayView {
    private TextView mSingerTV;
    private TextView mMusicNameTV;
    protected int mMainColor;

    private ImageView mPlayIV;
    private View mNextView;
    private View mPreviousView;

    private ABPlaySetView abPlaySetView;
    private ABLoopSeekBar mPlaySeekBar;
    private View mSeekbarVG;
    private View mProgressBarVG;

    private TextView mCurrentTimeTV;
    private TextView mTotalTimeTV;
    private ImageView mDownloadStatusIV;

    /**
     * Starts as UNKNOWN, which hides the status icon and makes the secondary progress follow the
     * buffer percentage; any other value fills the secondary progress to the end.
     */
    private MusicItemInfo.DownloadStatus mDownloadStatus = MusicItemInfo.DownloadStatus.UNKNOWN;

    private View mLikeIV;
    private View mDownloadIV;
    private View mAdd2PlaylistIV;
    private View mShuffleModeIV;
    private View mRepeatModeIV;
    private View mSingerVG;
    private View mPreviousIV;
    private View mNextIV;
    private ImageView likeIV;
    private TextView middleBtn;
    private View add2PlaylistIV;
    private View downloadIV;
    private TextView speedBtn;
    private ImageView shuffleModeIV;
    private ImageView repeatModeIV;
    private View analyzeVG;

    private View mStatusIV;
    private View mUpNextBtn;
    private View mSpeedBtn;
    private View mMiddleBtn;
    private View mRelatedBtn;

    private View bottomActionVG;

    /**
     * Receives the up-next, lyrics and related taps; while it is null those three buttons do
     * nothing.
     */
    private ControlActionListener mControlActionListener;

    public YTMusicPlayControlView(Context context) {
        this(context, null);
    }

    /**
     * When the config disables smart download, the icon is hidden and mDownloadStatus keeps its
     * old value; otherwise the status is worked out by MusicUtils and applied by the enum
     * overload.
     */
    private void updateDownloadStatus(MusicItemInfo musicItemInfo) {
        if (!Framework.getConfig().supportSmartDownload()) {
            mDownloadStatusIV.setVisibility(View.GONE);
            return;
        }

        updateDownloadStatus(MusicUtils.getDownloadStatus(musicItemInfo));
    }

    public YTMusicPlayControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root must come before bindView, because every
        // findViewById in bindView searches the inflated children.
        LayoutInflater.from(context).inflate(getLayout(), this);
        bindView(this);

        // The selected state of the play icon stands for "playing": onPlay sets it, while onPause,
        // onStop and onPlayCompleted clear it.
        mPlayIV.setSelected(true);
        mPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the finger is lifted, so a drag issues one seek; the
                // bar's max is the duration in milliseconds, so progress is used directly as a
                // position in milliseconds.
                MediaPlayer.getInstance().seekTo(seekBar.getProgress());
            }
        });

        // Applies the initial UNKNOWN status, which falls to the default branch and hides the
        // status icon.
        updateDownloadStatus(mDownloadStatus);
        if (MediaPlayer.getInstance().isLoading()) {
            showLoading();
        }

        if (isYTMStyle()) {
            bottomActionVG.setBackgroundResource(DrawableIds.bottomActionBg);
        }

        // When the A-B settings change, the range is read back from the player and drawn on the
        // seek bar, with the duration passed so the markers can be placed along the bar.
        abPlaySetView.setAbPlaySettingChangeListener(() -> {
            int startPos = MediaPlayer.getInstance().getRangeStart();
            int endPos = MediaPlayer.getInstance().getRangeEnd();
            int duration = MediaPlayer.getInstance().getDuration();
            mPlaySeekBar.setABLoopPositions(startPos, endPos, duration);
        });

        // This default stays in place until onMainColorChanged supplies a colour taken from the
        // cover.
        mMainColor = getResources().getColor(ColorIds.defaultMainColor);
    }

    /**
     * Only DOWNLOADED and SMART_DOWNLOADED show the icon, each with its own drawable; UNKNOWN and
     * every other value hide it.
     */
    private void updateDownloadStatus(MusicItemInfo.DownloadStatus downloadStatus) {
        mDownloadStatus = downloadStatus;
        switch (mDownloadStatus) {
            case DOWNLOADED:
                mDownloadStatusIV.setImageResource(DrawableIds.downloadedStatus);
                mDownloadStatusIV.setVisibility(View.VISIBLE);
                break;
            case SMART_DOWNLOADED:
                mDownloadStatusIV.setImageResource(DrawableIds.smartDownloadedStatus);
                mDownloadStatusIV.setVisibility(View.VISIBLE);
                break;
            default:
                mDownloadStatusIV.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Some ids are looked up twice into separate fields, such as speedBtn and mSpeedBtn, so both
     * fields refer to the same view; the m-prefixed copies get the click listeners and the others
     * get state updates.
     */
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
        mDownloadStatusIV = view.findViewById(ResourceIds.downloadStatusIV);

        bottomActionVG = view.findViewById(ResourceIds.bottomActionVG);
        shuffleModeIV = view.findViewById(ResourceIds.shuffleModeIV);
        repeatModeIV = view.findViewById(ResourceIds.repeatModeIV);
        likeIV = view.findViewById(ResourceIds.likeIV);
        middleBtn = view.findViewById(ResourceIds.middleBtn);
        add2PlaylistIV = view.findViewById(ResourceIds.add2PlaylistIV);
        downloadIV = view.findViewById(ResourceIds.downloadIV);
        abPlaySetView = view.findViewById(ResourceIds.abPlaySetView);
        speedBtn = view.findViewById(ResourceIds.speedBtn);
        mSpeedBtn = view.findViewById(ResourceIds.speedBtn);
        mLikeIV = view.findViewById(ResourceIds.likeIV);
        mDownloadIV = view.findViewById(ResourceIds.downloadIV);
        mAdd2PlaylistIV = view.findViewById(ResourceIds.add2PlaylistIV);
        mShuffleModeIV = view.findViewById(ResourceIds.shuffleModeIV);
        mRepeatModeIV = view.findViewById(ResourceIds.repeatModeIV);
        mSingerVG = view.findViewById(ResourceIds.singerVG);
        mPreviousIV = view.findViewById(ResourceIds.previousIV);
        mNextIV = view.findViewById(ResourceIds.nextIV);

        mStatusIV = view.findViewById(ResourceIds.downloadStatusIV);
        mUpNextBtn = view.findViewById(ResourceIds.upNextBtn);
        mMiddleBtn = view.findViewById(ResourceIds.middleBtn);
        mRelatedBtn = view.findViewById(ResourceIds.relatedBtn);
        analyzeVG = view.findViewById(ResourceIds.analyzeVG);

        mSpeedBtn.setOnClickListener((v) -> onSpeedItemClicked());
        mLikeIV.setOnClickListener((v) -> onLikeItemClicked());
        mDownloadIV.setOnClickListener((v) -> onDownloadItemClicked());
        mAdd2PlaylistIV.setOnClickListener((v) -> onAdd2PlaylistItemClicked());
        mShuffleModeIV.setOnClickListener((v) -> onShuffleClicked());
        mRepeatModeIV.setOnClickListener((v) -> onRepeatModeClicked());
        // The artist group and the track title both open the same artist navigation.
        mSingerVG.setOnClickListener((v) -> onSingerClicked());
        mMusicNameTV.setOnClickListener((v) -> onSingerClicked());
        mPlayIV.setOnClickListener((v) -> onPlayItemClicked());
        mPreviousIV.setOnClickListener((v) -> onPreviousItemClicked());
        mNextIV.setOnClickListener((v) -> onNextItemClicked());
        mStatusIV.setOnClickListener((v) -> showSmartDownloadTip());

        mUpNextBtn.setOnClickListener((v) -> onUpNextClicked());
        mMiddleBtn.setOnClickListener((v) -> onLyricsClicked());
        mRelatedBtn.setOnClickListener((v) -> onRelateClicked());
    }

    /**
     * Returning true gives the bottom action bar its styled background and lets updateUIStatus and
     * onDownloaded switch between the download and add-to-playlist buttons.
     */
    protected boolean isYTMStyle() {
        return true;
    }

    protected int getLayout() {
        return LayoutIds.ytMusicPlayControlView;
    }

    private void onSpeedItemClicked() {
        new PlaySpeedDialog(getContext()).show();
    }

    /**
     * The offline dialog appears only for items that are not local files, and only when no network
     * is available.
     */
    private void checkAndShowNoConnection(MusicItemInfo musicItemInfo) {
        if (!musicItemInfo.isLocalFile()) {
            if (!NetUtil.isNetworkAvailable(getContext())) {
                new OfflineMusicDialog(getContext()).show();
            }
        }
    }

    @Override
    public void onPlay(MusicItemInfo musicItemInfo) {
        mPlayIV.setSelected(true);
        dismissLoading();
    }

    @Override
    public void onPause(MusicItemInfo musicItemInfo) {
        mPlayIV.setSelected(false);
        dismissLoading();
    }

    @Override
    public void onStop(MusicItemInfo musicItemInfo) {
        mPlayIV.setSelected(false);
    }

    @Override
    public void onParseStart(MusicItemInfo musicItemInfo) {
        super.onParseStart(musicItemInfo);

        // reset runs before showLoading so the new item's names and zeroed times are already on
        // screen while the spinner shows.
        reset(musicItemInfo);
        showLoading();
    }

    /**
     * A null item leaves the UI as it is. Setting the status to UNKNOWN makes the next progress
     * update draw buffer-based secondary progress, and selecting the title TextView is what lets a
     * marquee title scroll.
     */
    private void reset(MusicItemInfo musicItemInfo) {
        if (musicItemInfo == null) {
            return;
        }

        updateDownloadStatus(MusicItemInfo.DownloadStatus.UNKNOWN);
        mPlaySeekBar.setProgress(0);
        mPlaySeekBar.setSecondaryProgress(0);
        mCurrentTimeTV.setText("00:00");
        mTotalTimeTV.setText("00:00");
        mSingerTV.setText(musicItemInfo.getArtist());
        mMusicNameTV.setSelected(true);
        mMusicNameTV.setText(musicItemInfo.getTrack());
    }

    @Override
    public void onParseSuccess(MusicItemInfo musicItemInfo) {
        super.onParseSuccess(musicItemInfo);
        // The whole panel is refreshed for the parsed item; if the player is no longer loading,
        // onPlayCompleted copies the player's current position onto the bar and clears the play
        // icon.
        updateUIStatus(musicItemInfo);

        MediaPlayer mediaPlayer = MediaPlayer.getInstance();
        if (!mediaPlayer.isLoading()) {
            onPlayCompleted(mediaPlayer.getCurrentItem(), false);
        }
    }

    @Override
    public void onParseFail(MusicItemInfo musicItemInfo, int err) {
        super.onParseFail(musicItemInfo, err);

        dismissLoading();
    }

    @Override
    public void onDownloaded(String uri, String cacheKey) {
        // Once a download finishes, the styled layout swaps the download button for the
        // add-to-playlist button, the same swap updateUIStatus makes for items that can't be
        // downloaded.
        if (isYTMStyle()) {
            add2PlaylistIV.setVisibility(View.VISIBLE);
            downloadIV.setVisibility(View.GONE);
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

    @Override
    public void onErrorEvent(int error) {
        super.onErrorEvent(error);

        dismissLoading();
    }

    @Override
    public void onQueueChanged() {
        // Next and previous stay enabled only while the queue reports an item on that side.
        mNextView.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        mPreviousView.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
    }

    @Override
    public void onPlayRepeatModeChanged() {
        updateRepeatStatus(false);
    }

    @Override
    public void onPlayProgress(BaseSourceInfo sourceInfo, int position, int duration, int bufferPercentage) {
        updatePlayProgress(position, duration, bufferPercentage);
        // Position is in milliseconds, so position / 1000 % 10 == 0 holds during whole seconds 20,
        // 30 and so on (and 10, but only once past 10,000 ms). For example, 10,500 ms gives 10 s
        // and rechecks, 15,000 ms gives 5 s and doesn't, and 20,999 ms gives 20 s and rechecks.
        // Each callback inside such a second triggers a recheck, and rechecks stop once the status
        // becomes DOWNLOADED or SMART_DOWNLOADED.
        if (mMusicItemInfo != null
                && mDownloadStatus != MusicItemInfo.DownloadStatus.SMART_DOWNLOADED
                && mDownloadStatus != MusicItemInfo.DownloadStatus.DOWNLOADED
                && position / 1000 % 10 == 0 && position > 10 * 1000) {
            // recheck the download status periodically during playback
            updateDownloadStatus(mMusicItemInfo);
        }

        // Progress callbacks also serve to clear the spinner once the player reports it is no
        // longer loading.
        if (!MediaPlayer.getInstance().isLoading()) {
            dismissLoading();
        }
    }

    @Override
    public void onPlayCompleted(MusicItemInfo musicItemInfo, boolean hasNext) {
        MediaPlayer mediaPlayer = MediaPlayer.getInstance();
        updatePlayProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), mediaPlayer.getBufferPercentage());
        mPlayIV.setSelected(false);
    }

    private void updatePlayProgress(int position, int duration, int bufferPercent) {
        // An item at position zero that is already 100% buffered leaves the bar and the time
        // labels unchanged.
        if (position == 0 && bufferPercent == 100) {
            return;
        }

        mPlaySeekBar.setMax(duration);
        mPlaySeekBar.setProgress(position);
        // For a known download status the whole track counts as available. Otherwise, for example,
        // a 200,000 ms track buffered to 45% gives a secondary progress of 200000 * 45 / 100 =
        // 90,000.
        if (mDownloadStatus != MusicItemInfo.DownloadStatus.UNKNOWN) {
            mPlaySeekBar.setSecondaryProgress(mPlaySeekBar.getMax());
        } else {
            mPlaySeekBar.setSecondaryProgress(mPlaySeekBar.getMax() * bufferPercent / 100);
        }
        // The labels are formatted from whole seconds, so 125,000 ms is passed as 125.
        mCurrentTimeTV.setText(TimeFormatter.format(position / 1000));
        mTotalTimeTV.setText(TimeFormatter.format(duration / 1000));
    }

    private void onNextItemClicked() {
        MediaPlayer.getInstance().skipToNext();
    }

    private void onPreviousItemClicked() {
        MediaPlayer.getInstance().skipToPrevious();
    }

    private void onPlayItemClicked() {
        // Nothing happens without a current item that has source info; after the toggle, remote
        // items also get the offline check.
        if (mMusicItemInfo == null || mMusicItemInfo.getSourceInfo() == null) {
            return;
        }

        MediaPlayer.getInstance().togglePlayPause();
        checkAndShowNoConnection(mMusicItemInfo);
    }

    private void onShuffleClicked() {
        // The shuffle state is read back after the toggle, so both the icon and the toast show
        // what the queue manager actually holds.
        PlayQueueManager.getInstance().toggleShuffle();
        shuffleModeIV.setSelected(PlayQueueManager.getInstance().isShuffle());
        ToastUtils.info(Framework.getContext(),
                PlayQueueManager.getInstance().isShuffle() ? StringRes.shuffleOn : StringRes.shuffleOff).show();
    }

    private void onRepeatModeClicked() {
        PlayQueueManager.getInstance().switchRepeatMode();
        updateRepeatStatus(true);

        // Next and previous are re-evaluated after the mode switch because they depend on what the
        // queue now reports as its next and previous items.
        mNextView.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        mPreviousView.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
    }

    /**
     * Each of the three known modes sets its own icon, and any other value leaves the icon as it
     * was. Only a user tap passes showToast as true; the callback and updateUIStatus refresh
     * silently.
     */
    private void updateRepeatStatus(boolean showToast) {
        int repeatMode = PlayQueueManager.getInstance().getRepeatMode();
        switch (repeatMode) {
            case PlayQueueManager.MODE_REPEAT_ONE:
                repeatModeIV.setImageResource(DrawableIds.repeatModeOneIcon);
                if (showToast) {
                    ToastUtils.warning(Framework.getContext(), StringRes.repeatModeOneTip).show();
                }
                break;
            case PlayQueueManager.MODE_REPEAT_LIST:
                repeatModeIV.setImageResource(DrawableIds.repeatModeTwoIcon);
                if (showToast) {
                    ToastUtils.info(Framework.getContext(), StringRes.repeatModeTwoTip).show();
                }
                break;
            case PlayQueueManager.MODE_ONCE:
                repeatModeIV.setImageResource(DrawableIds.repeatModeThreeIcon);
                if (showToast) {
                    ToastUtils.info(Framework.getContext(), StringRes.repeatModeThreeTip).show();
                }
                break;
        }
    }

    private void onLikeItemClicked() {
        if (mMusicItemInfo == null) {
            return;
        }

        // The inverse of the icon's current state is written to the library and the icon is then
        // flipped. The icon's starting state comes from the background lookup in updateUIStatus.
        YTMusicLibrary.setMusicSaved(getContext(), mMusicItemInfo, !likeIV.isSelected());
        likeIV.setSelected(!likeIV.isSelected());
    }

    private void onDownloadItemClicked() {
        if (mMusicItemInfo == null) {
            return;
        }
        // The download starts only through runWithPermission and passes the player's current
        // video-mode flag along with the item.
        ActivityUtils.runWithPermission(getContext(), () -> MusicDownloadHelper.startDownload(getContext(), mMusicItemInfo, MediaPlayer.getInstance().isVideoMode()));
    }

    private void onAdd2PlaylistItemClicked() {
        if (mMusicItemInfo == null) {
            return;
        }

        PlaylistPickerDialog dlg = new PlaylistPickerDialog(getContext());
        // The current item is added to each chosen playlist in turn, and one toast follows the
        // loop, so it also appears when the list is empty.
        dlg.setListener((playlistInfos) -> {
            for (PlayListInfo playListInfo : (List<PlayListInfo>) playlistInfos) {
                MediaRecordDb.addItemToPlaylistReplacing(getContext(), mMusicItemInfo, playListInfo.id);
            }
            ToastUtils.makeText(Framework.getContext(), StringRes.addedToPlaylist).show();
        });
        dlg.show();
    }

    private void onSingerClicked() {
        if (mMusicItemInfo == null) {
            return;
        }

        // The branches are checked in order: a podcast with a third-party artist id opens its
        // channel, any other item with that id opens the artist page, and an item without it goes
        // to an artist search if the library is supported, the artist is valid and the API
        // parameters are available. Every remaining item opens the info editor.
        if (!TextUtils.isEmpty(mMusicItemInfo.thirdArtistId) && mMusicItemInfo.isPodcast) {
            MusicNavigator.startPodcastChannelById(getContext(), mMusicItemInfo.thirdArtistId, mMusicItemInfo.artist);
        } else if (!TextUtils.isEmpty(mMusicItemInfo.thirdArtistId)) {
            MusicNavigator.startArtistDetail(getContext(), new ArtistInfo(mMusicItemInfo.thirdArtistId, mMusicItemInfo.artist));
        } else if (Framework.getConfig().supportMusicLibrary() && mMusicItemInfo.hasValidArtist()
                && TextUtils.isEmpty(mMusicItemInfo.thirdArtistId) && YTMApiParams.get().isAvailable()) {
            MusicLinkHelper.openArtistSearch(getContext(), mMusicItemInfo);
        } else {
            Intent intent = new Intent(getContext(), EditMusicInfoActivity.class);
            // The editor receives the current item under the "musicItemInfo" extra.
            intent.putExtra("musicItemInfo", mMusicItemInfo);
            getContext().startActivity(intent);
        }
    }

    /**
     * These three handlers only forward to the host listener, and they do nothing when no listener
     * is set.
     */
    private void onUpNextClicked() {
        if (mControlActionListener != null) {
            mControlActionListener.onUpNext();
        }
    }

    private void onRelateClicked() {
        if (mControlActionListener != null) {
            mControlActionListener.onRelated();
        }
    }

    private void onLyricsClicked() {
        if (mControlActionListener != null) {
            mControlActionListener.onLyrics();
        }
    }

    public void onMainColorChanged(int color, Bitmap coverBitmap) {
        // The colour is stored even when the styled layout is off, so mMainColor always holds the
        // latest value.
        mMainColor = color;

        if (!isYTMStyle()) {
            return;
        }

        bottomActionVG.setBackgroundResource(DrawableIds.bottomActionColorBg);
        // The background is switched to the colour drawable first, and the cast depends on that
        // resource inflating to a GradientDrawable. A colour of 0 uses the default resource
        // colour; any other colour is adjusted through PaletteUtils before it is applied.
        GradientDrawable background = (GradientDrawable) bottomActionVG.getBackground();
        if (color == 0) {
            background.setColor(getResources().getColor(ColorIds.bottomActionDefaultColor));
        } else {
            background.setColor(PaletteUtils.getThemeAdjustedColor(color));
        }
        bottomActionVG.setBackground(background);
    }

    /**
     * Only the two text labels change here; status, progress and buttons are left as they are.
     */
    @Override
    public void onMusicInfoChanged(MusicItemInfo musicItemInfo) {
        mMusicNameTV.setText(musicItemInfo.getTrack());
        mSingerTV.setText(musicItemInfo.getArtist());
    }

    /**
     * A full refresh for the given item: status icon, repeat icon, titles, queue buttons, play
     * state, shuffle, like state, podcast-specific controls, speed button and download/playlist
     * choice. A null item is ignored.
     */
    public void updateUIStatus(MusicItemInfo musicItemInfo) {
        if (musicItemInfo == null) {
            return;
        }

        updateDownloadStatus(musicItemInfo);
        updateRepeatStatus(false);

        mMusicNameTV.setText(musicItemInfo.getTrack());
        mSingerTV.setText(musicItemInfo.getArtist());
        mMusicNameTV.setSelected(true);

        mNextView.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        mPreviousView.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);

        mPlayIV.setSelected(MediaPlayer.getInstance().isPlaying());
        // A duration string from the item replaces the "00:00" set by reset until real progress
        // arrives.
        if (!TextUtils.isEmpty(musicItemInfo.duration)) {
            mTotalTimeTV.setText(musicItemInfo.duration);
        }
        shuffleModeIV.setSelected(PlayQueueManager.getInstance().isShuffle());

        // The saved-state lookup runs off the main thread, and only the result is posted back to
        // the UI thread to set the like icon.
        TaskExecutor.execute(() -> {
            boolean isSaved = YTMusicLibrary.isMusicSaved(getContext(), musicItemInfo);
            ThreadUtils.runOnUiThread(() -> {
                likeIV.setSelected(isSaved);
            });
        }, true);

        // Podcasts get their own middle-button text and hide the shuffle and repeat controls.
        middleBtn.setText(musicItemInfo.isPodcast ? StringRes.podcastMiddleBtnText : StringRes.musicMiddleBtnText);
        shuffleModeIV.setVisibility(musicItemInfo.isPodcast ? View.GONE : View.VISIBLE);
        repeatModeIV.setVisibility(musicItemInfo.isPodcast ? View.GONE : View.VISIBLE);

        // The speed button appears only when the speed differs from exactly 1.0.
        speedBtn.setVisibility(MediaPlayer.getInstance().getSpeed() == 1.0F ? View.GONE : View.VISIBLE);

        if (isYTMStyle()) {
            // Download is offered when the config supports it and the item is not a local file; a
            // local file therefore shows add-to-playlist and hides download.
            boolean showDownloadBtn = Framework.getConfig().isYTMDownloadSupport() && !musicItemInfo.isLocalFile();
            add2PlaylistIV.setVisibility(showDownloadBtn ? View.GONE : View.VISIBLE);
            downloadIV.setVisibility(showDownloadBtn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * These handlers run on the main thread and receive events only between onAttachedToWindow and
     * onDetachedFromWindow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSmartRecognizeStartEvent(SmartRecognizeStartEvent event) {
        analyzeVG.setVisibility(VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSmartRecognizeFinishEvent(SmartRecognizeFinishEvent event) {
        analyzeVG.setVisibility(GONE);
        if (!event.isSuccess) {
            ToastUtils.error(Framework.getContext(), StringRes.recognizeFailed).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onABPlayEvent(ABPlayEvent event) {
        // An A-B event makes the settings panel visible; nothing in this view hides it again.
        abPlaySetView.setVisibility(VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeedChangedEvent(PlaySpeedChangeEvent event) {
        speedBtn.setVisibility(MediaPlayer.getInstance().getSpeed() == 1.0F ? View.GONE : View.VISIBLE);
        // The label shows the speed through String.valueOf, so a speed of 1.5F fills the format
        // with "1.5".
        speedBtn.setText(getContext().getString(StringRes.playSpeedFormat, String.valueOf(MediaPlayer.getInstance().getSpeed())));
    }

    private void showLoading() {
        // The spinner replaces the seek bar only when a network is available, there is no current
        // item, or the item is a local file; a remote item with no network keeps the seek bar
        // instead.
        if (NetUtil.isNetworkAvailable(getContext()) || mMusicItemInfo == null || mMusicItemInfo.isLocalFile()) {
            mSeekbarVG.setVisibility(GONE);
            mProgressBarVG.setVisibility(VISIBLE);
        } else {
            dismissLoading();
        }
    }

    private void showSmartDownloadTip() {
        new SimpleInfoDialog(getContext()).show();
    }

    private void dismissLoading() {
        mSeekbarVG.setVisibility(VISIBLE);
        mProgressBarVG.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach pairs the EventBus subscription with the
        // window attachment, so the @Subscribe handlers act only on an attached view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Implemented by the host to handle the three panel buttons this view does not handle itself.
     */
    public interface ControlActionListener {
        void onUpNext();

        void onLyrics();

        void onRelated();
    }

    public void setControlActionListener(ControlActionListener listener) {
        mControlActionListener = listener;
    }
}
