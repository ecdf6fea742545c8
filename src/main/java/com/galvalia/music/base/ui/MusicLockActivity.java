/*
 * Shows a lock-screen music panel over the keyguard for the track held by the MediaPlayer
 * singleton, with a ticking clock, track text, transport buttons, a play queue and an adjustable
 * lyric view. onCreate registers this activity as navigation, player and parse listener, and
 * onDestroy removes the same three registrations along with the pending clock message. Player
 * callbacks keep the play/pause selection and the previous/next enabled states in step with the
 * player and queue. Parse callbacks and refreshNowPlaying feed cover bitmaps into applyThemeColor,
 * which spreads one dominant color across the backgrounds, the lyric mask, the queue view and the
 * navigation bar.
 */
package com.galvalia.music.base.ui;

import android.app.KeyguardManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.view.AdjustLyricView;
import com.galvalia.music.base.lyrics.view.lyricview.LyricContentView;
import com.galvalia.music.base.ui.view.LockPlayQueueView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.ui.view.SlidingFinishLayout;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DrawableUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.ActivityMarker;

import app.base.ToolbarBaseActivity;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import androidx.core.graphics.ColorUtils;
import player.ParseListener;
import player.PlaybackQueueListener;
import player.PlaybackStateListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The lyric-adjust interfaces let lyricAdjustView read the current metadata and lyric from
 * lyricContentView and write its time offset back into it.
 */
public class MusicLockActivity extends ToolbarBaseActivity implements ActivityMarker, PlaybackStateListener,
        PlaybackQueueListener, ParseListener, AdjustLyricView.OnLyricAdjustListener, AdjustLyricView.LyricMetadataProvider {

    private View queueButton, lyricButton;
    private TextView timeText, dateText, trackText, artistText, nowPlayingLabel;
    private View previousButton, nextButton, playPauseButton;
    private View prevButtonHolder, nextButtonHolder, playPauseHolder;
    private View blurBackground, tintBackground;
    private AdjustLyricView lyricAdjustView;
    private SlidingFinishLayout slidingLayout;
    private LyricContentView lyricContentView;
    private LockPlayQueueView playQueueView;
    private View coverInfoPanel;
    private ImageView backgroundImage, overlayView, albumArtView;
    /**
     * Tied to the main looper so updateClock can touch views. Code 1000 is the message updateClock
     * posts to itself, so each delivery reposts the next one and the clock keeps ticking until
     * onDestroy removes it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                updateClock();
            }
        }
    };

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no current item there is nothing to show, so the activity closes before any view is
        // bound or any listener is registered.
        if (MediaPlayer.getInstance().getCurrentItem() == null) {
            finish();
            return;
        }
        Window window = getWindow();
        // The window flag covers older releases, and setShowWhenLocked is the call used from API
        // 27 (O_MR1) on.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        }

        setContentView(LayoutIds.lockScreenLayout);
        // Views must be bound before the listeners below are added, because player callbacks write
        // to playPauseButton and the other views straight away.
        bindViews(getWindow().getDecorView());
        MediaPlayer.getInstance().addNavigationListener(this);
        MediaPlayer.getInstance().addPlayerListener(this);
        MediaPlayer.getInstance().addParseListener(this);
        slidingLayout.setOnSlidingFinishListener(this::onSlideFinished);
        slidingLayout.setTouchView(slidingLayout);
        lyricAdjustView.setOnLyricAdjustListener(this, this);
        // The first updateClock call starts the once-per-second loop. refreshNowPlaying fills in
        // the text, button states and cover for the item that is already playing.
        updateClock();
        refreshNowPlaying();
    }

    private void bindViews(View root) {
        nowPlayingLabel = root.findViewById(ViewIds.nowPlayingLabel);
        timeText = root.findViewById(ViewIds.timeText);
        dateText = root.findViewById(ViewIds.dateText);
        trackText = root.findViewById(ViewIds.trackText);
        artistText = root.findViewById(ViewIds.artistText);
        previousButton = root.findViewById(ViewIds.previousButton);
        nextButton = root.findViewById(ViewIds.nextButton);
        playPauseButton = root.findViewById(ViewIds.playPauseButton);
        slidingLayout = root.findViewById(ViewIds.slidingLayout);
        lyricContentView = root.findViewById(ViewIds.lyricContentView);
        coverInfoPanel = root.findViewById(ViewIds.coverInfoPanel);
        backgroundImage = root.findViewById(ViewIds.backgroundImage);
        overlayView = root.findViewById(ViewIds.backgroundView);
        albumArtView = root.findViewById(ViewIds.albumArtView);
        blurBackground = root.findViewById(ViewIds.blurBackground);
        tintBackground = root.findViewById(ViewIds.tintBackground);
        playQueueView = root.findViewById(ViewIds.playQueueView);
        lyricAdjustView = root.findViewById(ViewIds.lyricAdjustView);
        // The holder fields look up the same ids as previousButton, nextButton and
        // playPauseButton, so click handling and enabled/selected state end up on one view.
        prevButtonHolder = root.findViewById(ViewIds.previousButton);
        nextButtonHolder = root.findViewById(ViewIds.nextButton);
        playPauseHolder = root.findViewById(ViewIds.playPauseButton);
        queueButton = root.findViewById(ViewIds.queueButton);
        lyricButton = root.findViewById(ViewIds.lyricButton);
        prevButtonHolder.setOnClickListener(this::onPreviousClick);
        nextButtonHolder.setOnClickListener(this::onNextClick);
        playPauseHolder.setOnClickListener(this::onPlayPauseClick);
        queueButton.setOnClickListener(this::onQueueClick);
        lyricButton.setOnClickListener(this::onLyricClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the queued tick stops the handler from calling updateClock after the activity
        // is gone.
        uiHandler.removeMessages(1000);
        MediaPlayer.getInstance().removeNavigationListener(this);
        MediaPlayer.getInstance().removePlayerListener(this);
        MediaPlayer.getInstance().removeParseListener(this);
    }

    @Override
    public boolean isSpecialPage() {
        return true;
    }

    private void onPreviousClick(View view) {
        playPreviousTrack();
    }

    private void onNextClick(View view) {
        playNextTrack();
    }

    private void onPlayPauseClick(View view) {
        togglePlayPause();
    }

    private void onQueueClick(View view) {
        showPlayQueue();
    }

    private void onLyricClick(View view) {
        showLyrics();
    }

    private void onSlideFinished() {
        dismissKeyguardAndFinish();
    }

    @Override
    public void onPlay(MusicItemInfo item) {
        // A selected play/pause button means playing. The now-playing info is refreshed because a
        // play event can carry a new track.
        playPauseButton.setSelected(true);
        refreshNowPlaying();
    }

    @Override
    public void onPlayProgress(BaseSourceInfo item, int duration, int pos, int cache) {

    }

    @Override
    public void onPause(MusicItemInfo item) {
        playPauseButton.setSelected(false);
    }

    @Override
    public void onPlayCompleted(MusicItemInfo item, boolean bPlayNext) {

    }

    @Override
    public void onStop(MusicItemInfo item) {
        playPauseButton.setSelected(false);
    }

    @Override
    public void onErrorEvent(int errorCode) {

    }

    @Override
    public void onAudioFocusChange(int focuschange) {

    }

    @Override
    public void onLoadingStatusChanged(boolean isLoading) {

    }

    @Override
    public void onPlayPrevious(MusicItemInfo item, boolean bHistory) {
        // Moving in the queue changes which neighbours exist, so the enabled states are computed
        // again.
        refreshControls();
    }

    @Override
    public void onPlayNext(MusicItemInfo item, boolean bHistory) {
        refreshControls();
    }

    private void playPreviousTrack() {
        MediaPlayer.getInstance().skipToPrevious();
    }

    private void togglePlayPause() {
        // The selection is flipped before the player call so the button responds at once. The
        // onPlay, onPause and onStop callbacks then set it to the player's real state.
        playPauseButton.setSelected(!playPauseButton.isSelected());
        MediaPlayer.getInstance().togglePlayPause();
    }

    private void playNextTrack() {
        MediaPlayer.getInstance().skipToNext();
    }

    private void showPlayQueue() {
        playQueueView.show();
    }

    private void dismissKeyguardAndFinish() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Asks the system to dismiss the keyguard. With a null callback the result is not
        // observed, and the activity finishes either way.
        km.requestDismissKeyguard(this, null);
        finish();
    }

    private void showLyrics() {
        // INVISIBLE keeps the cover panel's layout space, while GONE removes the label entirely.
        // onDismiss reverses both changes.
        coverInfoPanel.setVisibility(View.INVISIBLE);
        lyricAdjustView.show();
        nowPlayingLabel.setVisibility(View.GONE);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onDismiss() {
        coverInfoPanel.setVisibility(View.VISIBLE);
        lyricAdjustView.setVisibility(View.GONE);
        nowPlayingLabel.setVisibility(View.VISIBLE);
        // Setting the offset back to zero throws away any shift made while the adjust view was
        // open.
        lyricContentView.setAdjustTime(0L);
    }

    @Override
    public Metadata getMetadata() {
        return lyricContentView.getAttachMetadata();
    }

    @Override
    public Lyric getLyric() {
        return lyricContentView.getLyric();
    }

    @Override
    public void onAdjusted(long adjustedMills) {
        // Passes the user's offset in milliseconds through to the lyric view, which shifts its
        // timing.
        lyricContentView.setAdjustTime(adjustedMills);
    }

    @Override
    public void onParseStart(MusicItemInfo musicItemInfo) {
        // The theme falls back to the default cover while a new track is being parsed, and
        // onParseSuccess then loads the real art.
        applyDefaultCover();
    }

    private void applyDefaultCover() {
        Drawable drawable = getResources().getDrawable(DrawableIds.defaultCover);
        // The resource is cast to BitmapDrawable, so it has to be a bitmap drawable for its pixels
        // to reach applyThemeColor.
        applyThemeColor(((BitmapDrawable) drawable).getBitmap());
    }

    @Override
    public void onParseFail(MusicItemInfo musicItemInfo, int errorCode) {

    }

    @Override
    public void onParseSuccess(MusicItemInfo musicItemInfo) {
        loadAlbumArt(musicItemInfo);
    }

    /**
     * 加载专辑封面
     *
     * @param item 音乐条目
     */
    private void loadAlbumArt(MusicItemInfo item) {
        // Skips the load when there is no item or the activity is no longer alive, because the
        // callbacks write to this activity's views.
        if (item == null || !ThreadUtils.isActivityAlive(getContext())) {
            return;
        }
        ThumbnailLoader.loadCoverWithCallback(getContext(), item, albumArtView,
                new ThumbnailLoader.ImageLoadCallback() {
                    @Override
                    public void onDrawableLoaded(Drawable drawable) {
                        // Only bitmap-backed drawables recolor the screen. Any other drawable
                        // still shows in albumArtView, but the previous theme stays.
                        if (drawable instanceof BitmapDrawable) {
                            applyThemeColor(((BitmapDrawable) drawable).getBitmap());
                        }
                    }

                    @Override
                    public void onLoadFailed(String msg) {
                        // A failed load themes the screen from a placeholder bitmap, so the colors
                        // still change for the new track.
                        applyThemeColor(MusicUtils.createPlaceholderBitmap());
                    }
                });
    }

    /**
     * 刷新上一首/下一首按钮状态
     */
    private void refreshControls() {
        // Besides the previous/next buttons named above, this also syncs play/pause with
        // isPlaying(). Each neighbour button is enabled only when the queue returns a non-null
        // item on that side.
        playPauseButton.setSelected(MediaPlayer.getInstance().isPlaying());
        previousButton.setEnabled(PlayQueueManager.getInstance().getPreviousItem() != null);
        nextButton.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
    }

    private void updateClock() {
        // Uses a 24-hour hours:minutes pattern, for example 14:05.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String timeStr = format.format(new Date(System.currentTimeMillis()));
        timeText.setText(timeStr);

        // Gives the full weekday, the full month name and a two-digit day.
        CharSequence dateStr = DateFormat.format("EEEE, MMMM dd", System.currentTimeMillis());
        dateText.setText(dateStr);
        // Reposts the tick 1000 ms later. The display can trail a minute change by up to about one
        // second.
        uiHandler.sendEmptyMessageDelayed(1000, 1000L);
    }

    /**
     * 刷新正在播放歌曲信息
     */
    private void refreshNowPlaying() {
        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        if (item == null) {
            return;
        }
        // The label is built from the default title string, not from the track name.
        nowPlayingLabel.setText(getString(StringIds.nowPlayingLabelFormat, getString(StringIds.defaultTitle)));
        trackText.setText(item.getTrack());
        artistText.setText(item.getArtist());
        refreshControls();
        loadAlbumArt(item);
    }

    /**
     * The dominant color is computed once and applied at once. backgroundImage gets it as a
     * background color that shows until the blurred cover (radius 25) arrives in
     * applyBlurredCover. The navigation bar uses alpha 200 of 255, about 78% opaque. Any exception
     * is logged and swallowed, so a failure partway through can leave only some views recolored.
     */
    public void applyThemeColor(Bitmap bitmap) {
        try {
            int bitMapColor = PaletteUtils.getBitmapDominantColor(bitmap);
            MusicUtils.blurBitmap(this, bitmap, 25, this::applyBlurredCover);
            backgroundImage.setBackgroundColor(bitMapColor);
            overlayView.setBackground(new ColorDrawable(bitMapColor));
            tintBackground.setBackground(new ColorDrawable(bitMapColor));
            blurBackground.setBackground(DrawableUtils.createGradient(bitMapColor, 2, 80));
            lyricContentView.setMaskColor(bitMapColor);
            playQueueView.onMainColorChanged(bitMapColor, bitmap);
            getWindow().setNavigationBarColor(ColorUtils.setAlphaComponent(bitMapColor, 200));
        } catch (Exception e) {
            SLogger.e("setMainColor error", e);
        }
    }

    private void applyBlurredCover(Bitmap bitmap) {
        // Receives the blurred copy of the cover from MusicUtils.blurBitmap and sets it as the
        // background image.
        backgroundImage.setImageBitmap(bitmap);
    }
}
