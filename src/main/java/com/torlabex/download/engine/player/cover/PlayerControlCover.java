/*
 * Draws and drives the on-screen playback controller laid over the video: play/pause, seek bar,
 * speed, lock, mute, aspect ratio, resolution, subtitles, audio, decoder, chapters, playlist and
 * intro/outro marks. State arrives three ways: player callbacks (onTimerUpdate, onPlayerEvent),
 * values in the shared cover group watched by eventListener, and EventBus events for bandwidth and
 * chapters. Views are bound once in onCreateCoverView, then reset and filled from the MediaPlayer
 * and PlayQueueManager singletons on each attach. Listeners added on attach or bind are removed on
 * detach or unbind. Showing and hiding go through showControls, which fades the top bar and one of
 * two control layouts and arms a 3-second hide message on uiHandler.
 */
package com.torlabex.download.engine.player.cover;

import app.res.ids.ViewIds;
import app.res.ids.CommonStringIds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.player.AudioTrack;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.player.SubtitleTrack;
import com.torlabex.download.engine.db.ChapterDao;
import com.torlabex.download.engine.db.ChapterItemInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.BandwidthEvent;
import com.torlabex.download.engine.event.ChapterChangedEvent;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.player.IPlayerDelegate;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.player.window.PicInPicManager;
import com.torlabex.download.engine.util.SubtitleUtils;
import com.torlabex.download.engine.util.PlayPositionStore;
import com.torlabex.download.engine.util.DialogHelper;
import com.torlabex.download.engine.util.UrlValidator;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.DrawableUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;

import app.res.ids.LayoutIds2;
import app.res.ids.StyleIds;

import app.util.TimeFormatUtils;

import prefs.PreferenceStore;

import player.PlayerManager;
import player.PlayerUtils;
import player.AspectRatioHelper;

import java.util.List;

import coverbase.BaseCover;
import receiver.CoverGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import gesture.CoverGestureListener;

/**
 * Implements the timer and gesture callbacks itself, but of the gesture methods only
 * onSingleTapConfirmed does anything; the scroll, scale, long-press and double-tap callbacks are
 * left empty and scale returns false.
 */
public class PlayerControlCover extends BaseCover implements OnTimerUpdateListener, CoverGestureListener {
    private ViewGroup panelHolder;
    private ViewGroup panelContainer;
    private View topBarView;

    private View portraitControlsView;
    private View portraitToolsView;
    private View portraitExtraView;
    private ImageView muteButton;
    private ImageView decoderButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView speedText;
    private ImageView lockButton;
    private View playlistButton;
    private ImageView playModeButton;
    private TextView bandwidthText;

    private View landscapeControlsView;
    private TextView titleText;
    private ImageView mainPlayButton;
    private ImageView secondaryPlayButton;
    private TextView currentTimeText;
    private TextView durationText;
    private TextView resolutionText;
    private TextView introGuideText;
    private TextView outroGuideText;
    private TextView deviceInfoText;
    private TextView toastText;
    private SeekBar progressBar;
    private ViewStub gestureGuideStub;
    private TextView chapterButton;

    private AdjustVideoTimeView adjustTimeView;
    private View landscapeToolsView;
    private View landscapeOnlyView;
    private View landscapeInfoView;

    private AudioSelectView audioSelectView;
    private ChapterView chapterView;
    private DecoderSelectView decoderSelectView;

    /**
     * Time pattern chosen from the current duration and shared by both time labels, so position
     * and duration print in the same layout; null forces onTimerUpdate to pick a new one.
     */
    private String totalTimeFormat;
    /**
     * Last buffered share reported by the player, as a percentage, kept so updateTimeDisplay can
     * scale it to the seek bar's range; reset to 0 when a new source arrives.
     */
    private int bufferPercent;
    /**
     * Mirrors the group value controller_top_enable and chooses the layout: true uses the
     * landscape controls, lock button and top bar, false uses the portrait controls and tools.
     */
    private boolean topControlsEnabled;
    /**
     * Cleared while the user's seek is pending so player ticks don't pull the thumb back; set
     * again by certain player events or the group value timer_update_enable.
     */
    private boolean timerUpdateEnabled = true;
    /**
     * Cleared while the group value complete_show is true, which makes single taps do nothing.
     */
    private boolean controlsInteractive = true;

    /**
     * Kept so a new show or hide can cancel the running fade before starting its own.
     */
    private ObjectAnimator controlsAnimator;
    private ObjectAnimator topBarAnimator;

    /**
     * Message codes for uiHandler; each is removed before it is re-sent, so at most one of each
     * kind is pending.
     */
    private final int MSG_HIDE_CONTROLS = 101;
    private final int MSG_HIDE_LOCK = 102;
    private final int MSG_HIDE_TOAST = 103;
    /**
     * Delay in milliseconds before the controls or the lock button hide themselves after being
     * shown.
     */
    private final int HIDE_DELAY_MS = 3000;

    /**
     * Runs on the main looper, so the delayed hides touch views on the UI thread. Hiding the toast
     * only fades its alpha to 0; the view stays VISIBLE, which is why switchPlayMode resets alpha
     * to 1 before reuse.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    showControls(false);
                    break;
                case MSG_HIDE_LOCK:
                    if (lockButton != null) {
                        lockButton.setVisibility(View.GONE);
                    }
                    break;
                case MSG_HIDE_TOAST:
                    if (toastText != null) {
                        toastText.animate()
                                .alpha(0)
                                .setDuration(300)
                                .start();
                    }
                    break;
            }
        }
    };

    public PlayerControlCover(Context context) {
        super(context);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        boolean topEnabled;
        // The title is read from the current queue item, not from the passed source, and is left
        // unchanged when that item has no title.
        updateTitleFromSource((DataSource) getGroupValue().get("data_source"));

        // Read once here; later changes arrive through eventListener. When off, the top bar is
        // hidden at once without a fade.
        topControlsEnabled = topEnabled = getGroupValue().getBoolean("controller_top_enable", false);
        if (!topEnabled) {
            animateTopBar(false);
        }

        // Captured so onGestureGuideClick can ignore taps that land within 1200 ms of the guide
        // appearing.
        long timestamp = System.currentTimeMillis();
        if (topEnabled && SharePreferenceManager.showGuide("key_gesture_show_guide", true)) {
            gestureGuideStub.setVisibility(View.VISIBLE);
            findViewById(ViewIds.gesture_guide).setOnClickListener(v -> onGestureGuideClick(timestamp, v));
        }

        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        if (item != null) {
            // The aspect-ratio button is disabled for the YouTube player but still shows the
            // current ratio icon.
            playModeButton.setEnabled(!MediaPlayer.getInstance().isYoutubePlayer());
            playModeButton.setImageResource(AspectRatioHelper.getRatioType(MediaPlayer.getInstance().getAspectRatio()));
            // Resolution choice is hidden for local files and for items with a positive
            // videoSourceId; refreshResolution may show it again when the controls appear.
            resolutionText.setVisibility(item.isLocalFile() || item.videoSourceId > 0 ? View.GONE : View.VISIBLE);
            // Intro and outro buttons only appear for episodes, meaning both season and episode
            // numbers are above 0.
            introGuideText.setVisibility(isSeriesItem(item) ? View.VISIBLE : View.GONE);
            outroGuideText.setVisibility(isSeriesItem(item) ? View.VISIBLE : View.GONE);
            // Until the user has seen each guide, the button shows a guide label; updateGuideTexts
            // below then overwrites it with a saved time if one exists.
            if (SharePreferenceManager.showGuide("key_intro_guide", true)) {
                introGuideText.setText(CommonStringIds.intro_guide_label);
            }
            if (SharePreferenceManager.showGuide("key_outro_guide", true)) {
                outroGuideText.setText(CommonStringIds.outro_guide_label);
            }
            updateDeviceInfo();
            updateGuideTexts(item);
        }

        // Shows the player's current speed as text, e.g. a speed of 1.5 is passed as the string
        // "1.5" into the speed format.
        speedText.setText(getContext().getString(CommonStringIds.speed_format, String.valueOf(MediaPlayer.getInstance().getSpeed())));

        // Every attach starts with the controller, lock button, tools and panel hidden, whatever
        // state the views were left in.
        topBarView.setVisibility(View.GONE);
        portraitControlsView.setVisibility(View.GONE);
        landscapeControlsView.setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
        muteButton.setSelected(MediaPlayer.getInstance().isMuted());

        panelContainer.setVisibility(View.GONE);
        portraitToolsView.setVisibility(View.GONE);
        portraitExtraView.setVisibility(View.GONE);
        // Selected on these buttons means playback is not running; onPlayerEvent keeps this in
        // step afterwards.
        mainPlayButton.setSelected(!MediaPlayer.getInstance().isPlaying());
        secondaryPlayButton.setSelected(!MediaPlayer.getInstance().isPlaying());

        // Skip and playlist buttons are enabled only when the queue has a neighbour or a non-empty
        // list; playNext and playPrevious refresh their own button after skipping.
        nextButton.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        previousButton.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
        playlistButton.setEnabled(!CollectionUtils.isEmpty(PlayQueueManager.getInstance().getPlayList()));

        // Adds a dark gradient anchored at the bottom behind the portrait controls.
        portraitControlsView.setBackground(DrawableUtils.createGradient(0x60000000, 1, Gravity.BOTTOM));
        TypedValue outValue = new TypedValue();
        try {
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        } catch (Exception ignored) {
        }

        // Loads chapters off the main thread; the chapter button stays as laid out until the
        // result arrives.
        refreshChapterInfo();

        // Registered at the end of attach and unregistered in onCoverDetachedFromWindow, so
        // bandwidth and chapter events only reach an attached cover.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCoverDetachedFromWindow() {
        super.onCoverDetachedFromWindow();
        topBarView.setVisibility(View.GONE);
        portraitControlsView.setVisibility(View.GONE);
        landscapeControlsView.setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
        portraitToolsView.setVisibility(View.GONE);
        portraitExtraView.setVisibility(View.GONE);
        panelContainer.setVisibility(View.GONE);
        // Drops pending hide messages so none fire against a detached cover.
        cancelHideControls();
        uiHandler.removeMessages(MSG_HIDE_LOCK);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateCoverView(Context context) {
        View root = View.inflate(context, LayoutIds2.cover_controller, null);
        bindViews(root);
        return root;
    }

    @Override
    public int getCoverLevel() {
        return levelMedium(1);
    }

    @Override
    public void onTimerUpdate(final int currentPosition, int totalPosition, int bufferPercent) {
        // While a user seek is pending, player ticks are ignored so the seek bar keeps the
        // position the user chose.
        if (!this.timerUpdateEnabled) {
            return;
        }

        // The pattern is rebuilt only on the first tick or when the duration differs from the seek
        // bar's current max, which updateTimeDisplay sets to the last duration.
        if (this.totalTimeFormat == null || totalPosition != progressBar.getMax()) {
            this.totalTimeFormat = TimeFormatUtils.getFormatPattern(totalPosition);
        }

        this.bufferPercent = bufferPercent;
        updateTimeDisplay(currentPosition, totalPosition);
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle args) {
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle args) {
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Event codes are handled by value: -99001 resets the time display and stores the new
        // source in the group; -99015 and -99014 re-enable timer updates; -99031 updates the play
        // buttons from int_data.
        switch (eventCode) {
            case -99001:
                // Clearing the buffer and pattern first makes the bar show 0 of 0 until the next
                // tick supplies a new duration.
                bufferPercent = 0;
                totalTimeFormat = null;
                updateTimeDisplay(0, 0);

                DataSource dataSource = (DataSource) bundle.getSerializable("serializable_data");
                getGroupValue().putObject("data_source", dataSource);
                updateTitleFromSource(dataSource);
                break;
            case -99015:
            case -99014:
                this.timerUpdateEnabled = true;
                break;
            case -99031:
                int stateData = bundle.getInt("int_data");
                // State 4 marks both play buttons selected and state 3 clears them; any other
                // state leaves them unchanged.
                if (stateData == 4) {
                    this.mainPlayButton.setSelected(true);
                    this.secondaryPlayButton.setSelected(true);
                } else if (stateData == 3) {
                    this.mainPlayButton.setSelected(false);
                    this.secondaryPlayButton.setSelected(false);
                }
                break;
        }
    }

    @Override
    public Bundle onPrivateEvent(int requestCode, Bundle args) {
        // Request -201 with arguments moves the seek bar and time labels to int_arg1 of int_arg2
        // without seeking the player; no bundle is returned for any request.
        if (requestCode == -201 && args != null) {
            int position = args.getInt("int_arg1");
            int duration = args.getInt("int_arg2");
            updateTimeDisplay(position, duration);
        }
        return null;
    }

    @Override
    public void onReceiverUnbind() {
        super.onReceiverUnbind();
        cancelTopBarAnimator();
        cancelControlsAnimator();
        // Undoes onReceiverBind and stops animators, the hide timer and any pending debounced
        // seek.
        getGroupValue().unregisterValueUpdateListener(eventListener);
        cancelHideControls();
        uiHandler.removeCallbacks(seekRunnable);
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        // The seek bar listener and the group value listener are attached on bind rather than on
        // attach.
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        getGroupValue().registerValueUpdateListener(eventListener);
    }

    @Override
    public void onDown(MotionEvent e) {
    }

    @Override
    public void onEndGesture() {
    }

    @Override
    public void onScroll(MotionEvent firstEvent, MotionEvent lastEvent, float distanceX, float distanceY) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        // If video is mini mode, do not show controller.
        if (getGroupValue().getBoolean("video_mini")) {
            return;
        }
        // Taps are ignored in mini mode and while the completion screen is up.
        if (!this.controlsInteractive) {
            return;
        }
        // A tap first closes any open selection panel, then goes on to show or hide the controls.
        if (this.panelContainer.isShown()) {
            this.panelContainer.setVisibility(View.GONE);
        }
        // While locked, a tap only flashes the lock button for 3 seconds so the user can unlock;
        // the controls stay hidden.
        if (lockButton.isSelected()) {
            lockButton.setVisibility(View.VISIBLE);
            uiHandler.removeMessages(MSG_HIDE_LOCK);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_LOCK, HIDE_DELAY_MS);
        } else {
            toggleControls();
        }
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    // --- Helpers ---------------------------------------------------------------------

    private void switchToFloatWindow() {
        // Sends the user to the home screen, then switches the player into its floating window
        // mode.
        PlayerControlCover.this.goToHome();
        MediaPlayer.getInstance().switchPlayModeSimple(IPlayerDelegate.PlayMode.FLOAT);
    }

    private boolean isTopControlsEnabled() {
        return topControlsEnabled;
    }

    private boolean isControlsShowing() {
        // Visible means either layout is VISIBLE; the fade keeps the view VISIBLE until its hide
        // animation ends.
        return portraitControlsView.getVisibility() == View.VISIBLE
                || landscapeControlsView.getVisibility() == View.VISIBLE;
    }

    private void setTitle(String title) {
        titleText.setText(title);
    }

    private void updateCurrentTime(int position) {
        currentTimeText.setText(TimeFormatUtils.formatWithPattern(totalTimeFormat, position));
    }

    private void updateDuration(int duration) {
        durationText.setText(TimeFormatUtils.formatWithPattern(totalTimeFormat, duration));
    }

    private void setControlsInteractive(boolean interactive) {
        this.controlsInteractive = interactive;
    }

    private void setBufferProgress(int bufferedPosition) {
        progressBar.setSecondaryProgress(bufferedPosition);
    }

    /**
     * Looks up every view from the inflated root and wires each click to a handler;
     * onCoverAttachedToWindow relies on these fields being set before it runs.
     */
    private void bindViews(View root) {
        topBarView = root.findViewById(ViewIds.top_bar);
        portraitControlsView = root.findViewById(ViewIds.portrait_controls);
        landscapeControlsView = root.findViewById(ViewIds.landscape_controls);
        landscapeToolsView = root.findViewById(ViewIds.landscape_tools);
        portraitToolsView = root.findViewById(ViewIds.portrait_tools);
        portraitExtraView = root.findViewById(ViewIds.portrait_extra);
        titleText = root.findViewById(ViewIds.title);
        landscapeInfoView = root.findViewById(ViewIds.landscape_info);
        mainPlayButton = root.findViewById(ViewIds.play);
        secondaryPlayButton = root.findViewById(ViewIds.center_play);
        currentTimeText = root.findViewById(ViewIds.current_time);
        durationText = root.findViewById(ViewIds.duration);
        progressBar = root.findViewById(ViewIds.seek_bar);
        resolutionText = root.findViewById(ViewIds.resolution);
        speedText = root.findViewById(ViewIds.speed);
        lockButton = root.findViewById(ViewIds.lock);
        muteButton = root.findViewById(ViewIds.mute);
        decoderButton = root.findViewById(ViewIds.decoder);
        nextButton = root.findViewById(ViewIds.next);
        previousButton = root.findViewById(ViewIds.previous);
        panelContainer = root.findViewById(ViewIds.panel_container);
        gestureGuideStub = root.findViewById(ViewIds.gesture_guide_stub);
        playlistButton = root.findViewById(ViewIds.playlist);
        playModeButton = root.findViewById(ViewIds.play_mode);
        landscapeOnlyView = root.findViewById(ViewIds.landscape_only);
        deviceInfoText = root.findViewById(ViewIds.device_info);
        toastText = root.findViewById(ViewIds.toast);
        introGuideText = root.findViewById(ViewIds.intro_guide);
        outroGuideText = root.findViewById(ViewIds.outro_guide);
        chapterButton = root.findViewById(ViewIds.chapter);
        bandwidthText = root.findViewById(ViewIds.bandwidth);
        panelHolder = root.findViewById(ViewIds.panel_holder);
        adjustTimeView = root.findViewById(ViewIds.adjust_time);

        // These views are needed only for click wiring; the play and center play views are the
        // same views held in mainPlayButton and secondaryPlayButton.
        View backButton = root.findViewById(ViewIds.back);
        View tvTitle = root.findViewById(ViewIds.title);
        View minimize = root.findViewById(ViewIds.minimize);
        View playBtn = root.findViewById(ViewIds.play);
        View centerPlayButton = root.findViewById(ViewIds.center_play);
        View settingsButton = root.findViewById(ViewIds.settings);
        View exitBtn = root.findViewById(ViewIds.exit);
        View speedUp = root.findViewById(ViewIds.speed_up);
        View speedDown = root.findViewById(ViewIds.speed_down);
        View subtitleButton = root.findViewById(ViewIds.subtitle);
        View audioBtn = root.findViewById(ViewIds.audio);
        View nextAltButton = root.findViewById(ViewIds.next_alt);

        chapterButton.setOnClickListener(v -> onChapterClick(v));
        decoderButton.setOnClickListener(v -> onDecoderClick(v));
        introGuideText.setOnClickListener(v -> onIntroClick(v));
        outroGuideText.setOnClickListener(v -> onOutroClick(v));
        backButton.setOnClickListener(v -> onBackClick(v));
        // Tapping the title leaves fullscreen, the same as the back and minimize buttons.
        tvTitle.setOnClickListener(v -> onTopExitClick(v));
        minimize.setOnClickListener(v -> onMinimizeClick(v));
        playBtn.setOnClickListener(v -> onPlayClick(v));
        centerPlayButton.setOnClickListener(v -> onCenterPlayClick(v));
        lockButton.setOnClickListener(v -> onLockClick(v));
        muteButton.setOnClickListener(v -> onMuteClick(v));
        settingsButton.setOnClickListener(v -> onSettingsClick(v));
        // The portrait extra view sends a back request to the other receivers instead of leaving
        // fullscreen directly.
        portraitExtraView.setOnClickListener(v -> onRequestBackClick(v));
        exitBtn.setOnClickListener(v -> onExitClick(v));
        speedUp.setOnClickListener(v -> onSpeedUpClick(v));
        speedDown.setOnClickListener(v -> onSpeedDownClick(v));
        resolutionText.setOnClickListener(v -> onQualityClick(v));
        subtitleButton.setOnClickListener(v -> onSubtitleClick(v));
        audioBtn.setOnClickListener(v -> onAudioClick(v));
        playlistButton.setOnClickListener(v -> onPlaylistClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));
        nextAltButton.setOnClickListener(v -> onNextAltClick(v));
        previousButton.setOnClickListener(v -> onPrevClick(v));
        playModeButton.setOnClickListener(v -> onPlayModeClick(v));
        // The whole portrait tools view is the click target that starts playback of the current
        // item through PlayerUtils.
        portraitToolsView.setOnClickListener(v -> onFavoriteClick(v));
    }

    /**
     * Sets max before progress so the new position is not clamped to an old smaller max. The
     * buffer is converted from percent to position units, e.g. 40 percent of a 200000 duration
     * gives 0.4 × 200000 = 80000 as secondary progress.
     */
    private void updateTimeDisplay(int position, int duration) {
        progressBar.setMax(duration);
        progressBar.setProgress(position);
        setBufferProgress((int) (bufferPercent * 1.0f / 100 * duration));
        updateCurrentTime(position);
        updateDuration(duration);
    }

    /**
     * Fades the top bar on topBarAnimator. When top controls are off, the bar is simply hidden
     * with no animation.
     */
    private void animateTopBar(boolean show) {
        if (topControlsEnabled) {
            topBarView.clearAnimation();
            // Cancelling runs the old animator's end listener before its listeners are removed, so
            // a cancelled hide can still set the bar GONE; the new show's start listener then
            // makes it VISIBLE again.
            cancelTopBarAnimator();
            topBarAnimator = ObjectAnimator.ofFloat(topBarView, "alpha", show ? 0 : 1, show ? 1 : 0)
                    .setDuration(300);
            topBarAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (show) {
                        topBarView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!show) {
                        topBarView.setVisibility(View.GONE);
                    }
                }
            });
            topBarAnimator.start();
        } else {
            topBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the landscape layout when top controls are on and the portrait layout otherwise, 300
     * ms in either direction. The start listener decides which extra views belong to the chosen
     * layout, and the end listener of a hide clears them all.
     */
    private void animateControls(boolean show) {
        if (topControlsEnabled) {
            landscapeControlsView.clearAnimation();
        } else {
            portraitControlsView.clearAnimation();
        }

        // Only one controls fade runs at a time; the old one is cancelled with its listeners
        // dropped before the new animator replaces it.
        cancelControlsAnimator();
        controlsAnimator = null;

        if (topControlsEnabled) {
            controlsAnimator = ObjectAnimator.ofFloat(landscapeControlsView, "alpha", show ? 0 : 1, show ? 1 : 0)
                    .setDuration(300);
        } else {
            controlsAnimator = ObjectAnimator.ofFloat(portraitControlsView, "alpha", show ? 0 : 1, show ? 1 : 0)
                    .setDuration(300);
        }
        controlsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (show) {
                    // Showing in landscape brings up the info row, the landscape-only views and
                    // the bandwidth text and hides the portrait layout; portrait does the reverse.
                    if (isTopControlsEnabled()) {
                        landscapeControlsView.setVisibility(View.VISIBLE);
                        landscapeInfoView.setVisibility(View.VISIBLE);
                        portraitControlsView.setVisibility(View.GONE);
                        landscapeOnlyView.setVisibility(View.VISIBLE);
                        bandwidthText.setVisibility(View.VISIBLE);
                    } else {
                        portraitControlsView.setVisibility(View.VISIBLE);
                        landscapeControlsView.setVisibility(View.GONE);
                        landscapeInfoView.setVisibility(View.GONE);
                        landscapeOnlyView.setVisibility(View.GONE);
                        bandwidthText.setVisibility(View.GONE);
                    }

                    // The lock button and landscape tools belong to landscape only; the portrait
                    // tools and extra view belong to portrait only.
                    lockButton.setVisibility(isTopControlsEnabled() ? View.VISIBLE : View.GONE);
                    portraitToolsView.setVisibility(isTopControlsEnabled() ? View.GONE : View.VISIBLE);
                    portraitExtraView.setVisibility(isTopControlsEnabled() ? View.GONE : View.VISIBLE);
                    landscapeToolsView.setVisibility(isTopControlsEnabled() ? View.VISIBLE : View.GONE);

                    // Resolution and decoder state are refreshed each time the controls show. The
                    // decoder button appears only when the item can play with VLC and is selected
                    // when the player is not Exo.
                    MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
                    if (item != null) {
                        refreshResolution();
                        decoderButton.setVisibility(MediaPlayer.getInstance().canPlayWithVlc(item) ? View.VISIBLE : View.GONE);
                        decoderButton.setSelected(!MediaPlayer.getInstance().isExoPlayer());
                    }

                    // The picture-in-picture manager is told when the controller is shown here and
                    // when it is hidden in the end listener below.
                    PicInPicManager.getInstance().onControllerShown();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A hide clears every layout part regardless of orientation, so switching
                // orientation while hidden leaves nothing visible.
                if (!show) {
                    landscapeControlsView.setVisibility(View.GONE);
                    landscapeInfoView.setVisibility(View.GONE);
                    portraitControlsView.setVisibility(View.GONE);
                    lockButton.setVisibility(View.GONE);
                    portraitToolsView.setVisibility(View.GONE);
                    portraitExtraView.setVisibility(View.GONE);
                    landscapeToolsView.setVisibility(View.GONE);
                    landscapeOnlyView.setVisibility(View.GONE);
                    bandwidthText.setVisibility(View.GONE);
                    PicInPicManager.getInstance().onControllerHidden();
                }
            }
        });
        controlsAnimator.start();
    }

    /**
     * Chooses show or hide from the current visibility of either control layout.
     */
    private void toggleControls() {
        if (isControlsShowing()) {
            showControls(false);
        } else {
            showControls(true);
        }
    }

    /**
     * Shows or hides the top bar and the controls together. The auto-hide timer is armed only when
     * showing during playback, so paused controls stay up until tapped.
     */
    private void showControls(boolean show) {
        if (show && MediaPlayer.getInstance().isPlaying()) {
            restartHideTimer();
        }

        animateTopBar(show);
        animateControls(show);

        if (show) {
            PlayerControlCover.this.updateDeviceInfo();
        }
    }

    private void cancelHideControls() {
        uiHandler.removeMessages(MSG_HIDE_CONTROLS);
    }

    private void restartHideTimer() {
        cancelHideControls();
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
    }

    /**
     * Both requests are sent to the other receivers through notifyReceiverEvent with no bundle;
     * this cover's own onReceiverEvent does nothing with them.
     */
    private void requestBack() {
        notifyReceiverEvent(-101, null);
    }

    private void requestSettings() {
        notifyReceiverEvent(-104, null);
    }

    /**
     * Cancel first so an in-flight fade stops where it is, then drop listeners so no later
     * callback changes visibility.
     */
    private void cancelTopBarAnimator() {
        if (this.topBarAnimator != null) {
            this.topBarAnimator.cancel();
            this.topBarAnimator.removeAllListeners();
            this.topBarAnimator.removeAllUpdateListeners();
        }
    }

    private void cancelControlsAnimator() {
        if (this.controlsAnimator != null) {
            this.controlsAnimator.cancel();
            this.controlsAnimator.removeAllListeners();
            this.controlsAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * The dataSource argument is not read; the title always comes from MediaPlayer's current item.
     */
    private void updateTitleFromSource(DataSource dataSource) {
        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        if (item != null && !TextUtils.isEmpty(item.title)) {
            setTitle(item.title);
        }
    }

    /**
     * An item counts as an episode only when both season and episode numbers are positive; either
     * being 0 hides the intro and outro buttons.
     */
    private boolean isSeriesItem(MusicItemInfo item) {
        return item.seasonNum > 0 && item.episodeNum > 0;
    }

    // --- Click Handlers ----------------------------------------------------------------

    private void onBackClick(View v) {
        exitFullscreen();
    }

    private void onTopExitClick(View v) {
        exitFullscreen();
    }

    private void onMinimizeClick(View v) {
        exitFullscreen();
    }

    private void onPlayClick(View v) {
        togglePlay();
    }

    private void onCenterPlayClick(View v) {
        togglePlay();
    }

    private void onLockClick(View v) {
        toggleLock();
    }

    private void onMuteClick(View v) {
        toggleMute();
    }

    private void onSettingsClick(View v) {
        requestSettings();
    }

    private void onRequestBackClick(View v) {
        requestBack();
    }

    private void onExitClick(View v) {
        exitPlayer();
    }

    private void onSpeedUpClick(View v) {
        increaseSpeed();
    }

    private void onSpeedDownClick(View v) {
        decreaseSpeed();
    }

    private void onQualityClick(View v) {
        showQualityMenu();
    }

    private void onSubtitleClick(View v) {
        showSubtitleSelect();
    }

    private void onAudioClick(View v) {
        showAudioSelect();
    }

    private void onPlaylistClick(View v) {
        showPlaylist();
    }

    private void onNextClick(View v) {
        playNext();
    }

    private void onNextAltClick(View v) {
        playNext();
    }

    private void onPrevClick(View v) {
        playPrevious();
    }

    private void onPlayModeClick(View v) {
        switchPlayMode();
    }

    private void onFavoriteClick(View v) {
        onFavoriteAction();
    }

    private void onChapterClick(View v) {
        showChapterList();
    }

    private void onDecoderClick(View v) {
        showDecoderSelect();
    }

    /**
     * Audio and decoder panels are built once and reused until a decoder change or a subtitle
     * choice that asks for a reset sets them back to null.
     */
    private void showAudioSelect() {
        if (this.audioSelectView == null) {
            this.audioSelectView = new AudioSelectView(getContext());
            this.audioSelectView.setOnAudioSelectedListener(this::onAudioSelected);
        }
        showPanel(this.audioSelectView);
    }

    private void showChapterList() {
        if (this.chapterView == null) {
            // The chapter panel is built once per cover and reused; chapter choices come back
            // through onChapterSelected.
            this.chapterView = new ChapterView(getContext(), this::onChapterSelected);
        }
        showPanel(this.chapterView);
    }

    private void showDecoderSelect() {
        if (this.decoderSelectView == null) {
            this.decoderSelectView = new DecoderSelectView(getContext());
            this.decoderSelectView.setOnDecoderChangedListener(this::onDecoderChanged);
        }
        showPanel(this.decoderSelectView);
    }

    /**
     * A fresh playlist panel is built on every open from the queue's current list, so it reflects
     * the queue at the moment of the tap.
     */
    private void showPlaylist() {
        showPanel(new PlaylistView(
                getContext(),
                PlayQueueManager.getInstance().getPlayList(),
                this::playSelectedItem));
    }

    /**
     * Subtitle panel is rebuilt on each open. Picking a track closes the panel and shows the
     * controls; picking a subtitle index closes it and hands the item and index to the time-adjust
     * view instead.
     */
    private void showSubtitleSelect() {
        SubtitleSelectView subView = new SubtitleSelectView(getContext());
        subView.setOnSubtitleSelectedListener(new SubtitleSelectView.OnSubtitleSelectedListener() {
            @Override
            public void onTrackSelected(SubtitleTrack track, boolean resetSelectors) {
                panelContainer.setVisibility(View.GONE);
                // When the listener asks for a reset, the cached audio and decoder panels are
                // dropped so the next open constructs fresh ones.
                if (resetSelectors) {
                    decoderSelectView = null;
                    audioSelectView = null;
                }

                showControls(true);
            }

            @Override
            public void onSubtitleIndexSelected(MediaPlayer.SubtitleIndex subtitleIndex) {
                panelContainer.setVisibility(View.GONE);
                adjustTimeView.attacheInfo(MediaPlayer.getInstance().getCurrentItem(), subtitleIndex);
            }
        });
        showPanel(subView);
    }

    /**
     * Built fresh from the player's resolution list on each open; choices come back through
     * selectResolution.
     */
    private void showQualityMenu() {
        QualityView view = new QualityView(
                getContext(),
                MediaPlayer.getInstance().getResolutions(),
                PlayerControlCover.this::selectResolution);
        showPanel(view);
    }

    /**
     * The button is re-enabled from the queue after the skip, so reaching the end of the queue
     * disables it.
     */
    private void playNext() {
        MediaPlayer.getInstance().skipToNext();
        nextButton.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
    }

    private void playPrevious() {
        MediaPlayer.getInstance().skipToPrevious();
        previousButton.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
    }

    /**
     * Fullscreen is left first, and the float switch runs 100 ms later on ThreadUtils' delayed
     * post rather than in the same click.
     */
    private void exitPlayer() {
        exitFullscreen();
        ThreadUtils.postDelayed(this::switchToFloatWindow, 100);
    }

    private void goToHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Moves one step up the player's speed array and shows the new value. At the last entry index
     * becomes length and the method returns without changing speed or restarting the hide timer.
     * If the current speed is not in the array, the index -1 becomes 0 and the first speed is
     * applied.
     */
    private void increaseSpeed() {
        float[] speeds = MediaPlayer.getInstance().getTransformMatrix();
        int index = currentSpeedIndex();
        if (index < speeds.length) {
            index++;
            if (index == speeds.length) {
                return;
            }
            speedText.setText(getContext().getString(CommonStringIds.speed_format, String.valueOf(speeds[index])));
            MediaPlayer.getInstance().setSpeed(speeds[index]);
        }
        cancelHideControls();
        restartHideTimer();
    }

    /**
     * Mirror of increaseSpeed: steps one entry down, and at index 0 it returns without change.
     * When the current speed is not in the array (index -1) nothing changes, but the hide timer
     * still restarts.
     */
    private void decreaseSpeed() {
        float[] speeds = MediaPlayer.getInstance().getTransformMatrix();
        int index = currentSpeedIndex();
        if (index >= 0) {
            index--;
            if (index < 0) {
                return;
            }
            speedText.setText(getContext().getString(CommonStringIds.speed_format, String.valueOf(speeds[index])));
            MediaPlayer.getInstance().setSpeed(speeds[index]);
        }
        cancelHideControls();
        restartHideTimer();
    }

    /**
     * Matches the current speed against the array by exact float equality and returns -1 when none
     * matches.
     */
    private int currentSpeedIndex() {
        float[] speeds = MediaPlayer.getInstance().getTransformMatrix();
        float currentSpeed = MediaPlayer.getInstance().getSpeed();
        for (int i = 0; i < speeds.length; i++) {
            if (currentSpeed == speeds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The controls are shown or hidden from mainPlayButton's selected state as it stands after the
     * toggle call; that state is updated by onPlayerEvent. When the button is not selected the
     * controls hide and the auto-hide timer is cancelled.
     */
    private void togglePlay() {
        MediaPlayer.getInstance().togglePlayPause();
        showControls(mainPlayButton.isSelected());
        if (!mainPlayButton.isSelected()) {
            cancelHideControls();
        }
    }

    /**
     * Locking disables the gesture cover, if the cover group has one, and hides the controls;
     * unlocking enables gestures but leaves the controls hidden until the next tap.
     */
    private void toggleLock() {
        lockButton.setSelected(!lockButton.isSelected());
        GestureCover gestureCover = (GestureCover) PlayerManager.getInstance().getCoverGroup().getReceiver("gesture_cover");
        if (gestureCover != null) {
            gestureCover.setGestureEnabled(!lockButton.isSelected());
        }
        if (lockButton.isSelected()) {
            showControls(false);
        }
        // The lock state is saved in preferences under key_fullscreen_lock_status; this class does
        // not read it back.
        PreferenceStore.putBoolean("key_fullscreen_lock_status", lockButton.isSelected());
    }

    /**
     * A selected muteButton means muted, matching how attach initialises it from isMuted().
     */
    private void toggleMute() {
        muteButton.setSelected(!muteButton.isSelected());
        if (muteButton.isSelected()) {
            MediaPlayer.getInstance().mute();
        } else {
            MediaPlayer.getInstance().unmute();
        }
    }

    private void onOutroClick(View v) {
        markOutroSkip();
    }

    private void onIntroClick(View v) {
        markIntroSkip();
    }

    /**
     * First tap after install only shows the intro guide dialog and marks the guide seen. Later
     * taps toggle the saved intro point: if one exists it is cleared and the label reset,
     * otherwise the current point is saved and the label shows its time.
     */
    private void markIntroSkip() {
        restartHideTimer();
        if (SharePreferenceManager.showGuide("key_intro_guide", true)) {
            showGuideDialog(getContext().getString(CommonStringIds.intro_guide_message));
            SharePreferenceManager.markGuide("key_intro_guide", false);
            introGuideText.setText(CommonStringIds.intro_label);
        } else {
            MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
            // A saved intro time of 0 or below counts as none, so the tap saves a new point.
            int position = PlayPositionStore.getIntroTime(getContext(), item);
            if (position > 0) {
                PlayPositionStore.clearIntro(getContext(), item);
                introGuideText.setText(CommonStringIds.intro_label);
            } else {
                PlayPositionStore.saveIntro(getContext(), item);
                updateGuideTexts(item);
            }
        }
    }

    /**
     * Same two-stage flow as markIntroSkip for the outro: guide dialog once, then each tap clears
     * an existing outro point or saves a new one.
     */
    private void markOutroSkip() {
        restartHideTimer();
        if (SharePreferenceManager.showGuide("key_outro_guide", true)) {
            showGuideDialog(getContext().getString(CommonStringIds.outro_guide_message));
            SharePreferenceManager.markGuide("key_outro_guide", false);
            outroGuideText.setText(CommonStringIds.outro_label);
        } else {
            MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
            if (PlayPositionStore.getOutroTime(getContext(), item) > 0) {
                PlayPositionStore.clearOutro(getContext(), item);
                outroGuideText.setText(CommonStringIds.outro_label);
            } else {
                PlayPositionStore.saveOutro(getContext(), item);
                updateGuideTexts(item);
            }
        }
    }

    /**
     * Closes the panel and shows the controls before applying, and sets the player's resolution
     * only when it differs by reference from the current one.
     */
    private void selectResolution(Resolution resolution) {
        panelContainer.setVisibility(View.GONE);
        showControls(true);
        setResolutionText(resolution);
        if (MediaPlayer.getInstance().getResolution() != resolution) {
            MediaPlayer.getInstance().setResolution(resolution);
        }
    }

    private void refreshResolution() {
        Resolution resolution = MediaPlayer.getInstance().getResolution();
        if (resolution != null) {
            setResolutionText(resolution);
        }
    }

    /**
     * Strips every "HD" from the name and trims it for the label, e.g. a name "720p HD" becomes
     * "720p". The UNKNOWN resolution hides the label instead.
     */
    private void setResolutionText(Resolution resolution) {
        resolutionText.setText(resolution.getName().replaceAll("HD", "").trim());
        resolutionText.setVisibility(resolution == Resolution.UNKNOWN ? View.GONE : View.VISIBLE);
    }

    /**
     * The panel closes either way; picking the item that is already playing does not restart it.
     */
    private void playSelectedItem(MusicItemInfo item) {
        panelContainer.setVisibility(View.GONE);
        MusicItemInfo currentItem = MediaPlayer.getInstance().getCurrentItem();
        if (currentItem != null && currentItem.equals(item)) {
            return;
        }
        MediaPlayer.getInstance().playWithCurrentMode(item);
    }

    /**
     * Starts playback of the current item with the application context from Framework; nothing
     * happens when no item is current.
     */
    private void onFavoriteAction() {
        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        if (item != null) {
            PlayerUtils.startPlayback(Framework.getContext(), item);
        }
    }

    private void onAudioSelected(AudioTrack audioTrack) {
        panelContainer.setVisibility(View.GONE);
        showControls(true);
    }

    /**
     * Closes the chapter panel, shows the controls, then seeks the player to the chapter's start
     * time.
     */
    private void onChapterSelected(ChapterItemInfo chapterItem) {
        panelContainer.setVisibility(View.GONE);
        showControls(true);
        MediaPlayer.getInstance().seekTo(chapterItem.startTime);
    }

    private void onGestureGuideClick(long timestamp, View v) {
        // Taps within 1200 ms of the guide being shown are ignored, so the guide is not dismissed
        // by the tap that was already in progress. After that, the guide hides and its preference
        // flag is cleared so it is not shown on later attaches.
        if (System.currentTimeMillis() - timestamp < 1200) {
            return;
        }
        findViewById(ViewIds.gesture_guide).setVisibility(View.GONE);
        SharePreferenceManager.markGuide("key_gesture_show_guide", false);
    }

    /**
     * After a decoder switch the cached audio and decoder panels are discarded, so the next open
     * constructs them anew.
     */
    private void onDecoderChanged() {
        panelContainer.setVisibility(View.GONE);
        showControls(true);
        this.audioSelectView = null;
        this.decoderSelectView = null;
    }

    /**
     * Opening a panel replaces whatever panel content was there and hides the controls; a null
     * content leaves the container visible but empty.
     */
    private void showPanel(View content) {
        panelContainer.setVisibility(View.VISIBLE);
        panelHolder.removeAllViews();
        if (content != null) {
            panelHolder.addView(content);
        }
        showControls(false);
    }

    /**
     * Steps to the next aspect ratio, updates the button icon and shows the ratio name as a toast
     * that fades after 2000 ms. Alpha is reset to 1 because the previous fade leaves it at 0.
     */
    private void switchPlayMode() {
        restartHideTimer();
        AspectRatioHelper.switchAspectRatio(getContext());
        playModeButton.setImageResource(AspectRatioHelper.getRatioType(MediaPlayer.getInstance().getAspectRatio()));
        toastText.setAlpha(1);
        toastText.setVisibility(View.VISIBLE);
        toastText.setText(AspectRatioHelper.getRatioName(getContext(), MediaPlayer.getInstance().getAspectRatio()));
        uiHandler.removeMessages(MSG_HIDE_TOAST);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_TOAST, 2000);
    }

    /**
     * Acts on the top tracked activity: on a tablet in landscape it closes the activity, anywhere
     * else it forces portrait orientation. Nothing happens if no activity is tracked.
     */
    private void exitFullscreen() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            if (ThreadUtils.isLandscape(getContext()) && ThreadUtils.isTablet(getContext())) {
                activity.finish();
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Returns early when Framework has no config. Saved times are in milliseconds and are divided
     * by 1000 before formatting, e.g. 95000 becomes 95 seconds; a time of 0 or below leaves the
     * label as it was.
     */
    private void updateGuideTexts(MusicItemInfo item) {
        if (Framework.getConfig() == null) {
            return;
        }
        int position = PlayPositionStore.getIntroTime(getContext(), item);
        if (position > 0) {
            introGuideText.setText(getContext().getString(CommonStringIds.intro_time_format, TimeFormatter.format(position / 1000)));
        }
        position = PlayPositionStore.getOutroTime(getContext(), item);
        if (position > 0) {
            outroGuideText.setText(getContext().getString(CommonStringIds.outro_time_format, TimeFormatter.format(position / 1000)));
        }
    }

    /**
     * Device info text is hidden when empty and refreshed on attach and on each show of the
     * controls.
     */
    private void updateDeviceInfo() {
        String text = SubtitleUtils.getInfoText();
        deviceInfoText.setText(text);
        deviceInfoText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * A negative pending position means no seek is waiting. The position travels to the player in
     * a pooled bundle under int_data through requestSeek.
     */
    private void applyPendingSeek() {
        if (this.pendingSeekPosition < 0) {
            return;
        }
        Bundle data = BundlePool.obtain();
        data.putInt("int_data", this.pendingSeekPosition);
        PlayerControlCover.this.requestSeek(data);
    }

    /**
     * Called when the user lifts off the seek bar. Timer updates stop so the thumb holds the
     * chosen spot, and the seek is debounced: a new release within 300 ms replaces the pending
     * position and restarts the delay, so only the last one is sent.
     */
    private void onSeekFinished(int position) {
        this.timerUpdateEnabled = false;
        this.pendingSeekPosition = position;
        uiHandler.removeCallbacks(this.seekRunnable);
        // seekRunnable is already a TaskExecutor.SafeRunnable, so the same object is posted and
        // removed.
        uiHandler.postDelayed(this.seekRunnable, 300);
    }

    /**
     * Chapters are loaded only for items with a non-empty src; the database read runs through
     * TaskExecutor and the button update is posted back to the UI thread.
     */
    private void refreshChapterInfo() {
        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        if (item != null && !TextUtils.isEmpty(item.src)) {
            TaskExecutor.execute(() -> loadChapters(item), true);
        }
    }

    private void loadChapters(MusicItemInfo item) {
        List chapterList = ChapterDao.getChapters(Framework.getContext(), item);
        ThreadUtils.runOnUiThread(() -> updateChapterVisibility(chapterList));
    }

    /**
     * The chapter button shows only when the loaded list has at least one entry.
     */
    private void updateChapterVisibility(List chapterList) {
        chapterButton.setVisibility(CollectionUtils.isEmpty(chapterList) ? View.GONE : View.VISIBLE);
    }

    /**
     * Position waiting to be sent by applyPendingSeek; starts at -1, meaning nothing is pending.
     */
    private int pendingSeekPosition = -1;

    /**
     * Kept as a single final instance so removeCallbacks in onSeekFinished and onReceiverUnbind
     * matches what was posted.
     */
    private final Runnable seekRunnable = new TaskExecutor.SafeRunnable(() -> PlayerControlCover.this.applyPendingSeek());

    /**
     * Reacts to shared cover-group values registered on bind. Values are cast straight to boolean
     * or DataSource, so each key must carry that type.
     */
    private final CoverGroup.OnValueUpdateListener eventListener = new CoverGroup.OnValueUpdateListener() {
        @Override
        public void onValueUpdate(String key, Object value) {
            // Completion hides the controls and blocks taps; when completion clears, taps work
            // again but the controls stay hidden until tapped.
            if (key.equals("complete_show")) {
                boolean complete = (boolean) value;
                if (complete) {
                    showControls(false);
                }
                setControlsInteractive(!complete);
            } else if (key.equals("controller_top_enable")) {
                topControlsEnabled = (boolean) value;
                if (!topControlsEnabled) {
                    animateTopBar(false);
                }
            } else if (key.equals("timer_update_enable")) {
                timerUpdateEnabled = (boolean) value;
            } else if (key.equals("data_source")) {
                DataSource dataSource = (DataSource) value;
                updateTitleFromSource(dataSource);
            }
        }

        @Override
        public String[] observedKeys() {
            return new String[]{
                    "complete_show",
                    "timer_update_enable",
                    "data_source",
                    "isLandscape",
                    "controller_top_enable"
            };
        }
    };

    /**
     * Dragging updates only the time labels and bar while the finger is down; the player is not
     * asked to seek until the touch ends.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                updateTimeDisplay(progress, seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Hands the final thumb position to the debounced seek in onSeekFinished.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onSeekFinished(seekBar.getProgress());
        }
    };

    /**
     * Shows a message with a single OK button and no action, styled through DialogHelper.
     */
    private void showGuideDialog(String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), StyleIds.dialog_theme);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        DialogHelper.showStyledDialog(getContext(), builder, false);
    }

    /**
     * Shows the estimated bitrate formatted by UrlValidator and hides the label when the estimate
     * is 0 or below. It never makes the label visible; animateControls does that when landscape
     * controls show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBandwidthEvent(BandwidthEvent bandwidthEvent) {
        bandwidthText.setText(UrlValidator.formatSpeed(bandwidthEvent.getBitrateEstimate()));
        if (bandwidthEvent.getBitrateEstimate() <= 0) {
            bandwidthText.setVisibility(View.GONE);
        }
    }

    /**
     * A chapter change anywhere reloads this item's chapters and updates the chapter button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChapterChangedEvent(ChapterChangedEvent chapterChangedEvent) {
        refreshChapterInfo();
    }
}
