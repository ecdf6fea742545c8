/*
 * Shows the current track's lyrics, title, artist and cover on top of the lock screen, along with
 * a clock and media buttons. MediaMetadataMonitor pushes metadata into onMetadataChanged, which
 * hands it to showMetadata on the main thread. showMetadata fills the text, loads the cover with
 * Glide and re-reads the favorite state, and the cover's colors then tint the panels and the
 * navigation bar. A private receiver reloads the cover when song info for the current track
 * arrives later. Favorite lookups and saves run on TaskExecutor and post their results back to the
 * UI thread, and onDestroy undoes the listener, clock messages and receiver set up in onCreate.
 */
package com.galvalia.music.base.lyrics.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiUrls;
import app.base.ToolbarBaseActivity;
import app.lyrics.desktop.MediaControls;
import app.lyrics.desktop.MediaMetadataMonitor;
import recognition.LocalRecognizer;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;
import androidx.core.graphics.ColorUtils;
import toast.ToastUtils;

import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.view.AdjustLyricView;
import com.galvalia.music.base.lyrics.view.FullLyricView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.ui.view.SlidingFinishLayout;
import com.torlabex.download.engine.util.ArtworkCacheUtil;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DrawableUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.DismissListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Besides being the screen, the activity serves AdjustLyricView as both its adjust listener and
 * its lyric and metadata source, which is why adjustView is given this twice.
 */
public class LyricLockActivity extends ToolbarBaseActivity implements MediaMetadataMonitor.MetadataListener, DismissListener, AdjustLyricView.OnLyricAdjustListener, AdjustLyricView.LyricMetadataProvider {

    private FullLyricView lyricView;
    private TextView timeText;
    private TextView dateText;
    private TextView hintText;
    private View playPauseToggle;
    private TextView trackText;
    private TextView artistText;

    private SlidingFinishLayout slidingLayout;

    private ImageView coverImage;
    private View blurView;
    private View headerBackgroundView;
    private View panelBackgroundView;
    private ImageView artImageView;

    private View lyricsPanelView;
    private View favoriteIcon;
    private AdjustLyricView adjustView;

    private View favoriteButton;
    private View playPauseButton;
    private View nextButton;
    private View previousButton;
    private View adjustButton;

    /**
     * Main-looper handler that drives the clock: message 1000 calls updateClock, which queues
     * message 1000 again one second later, so the display refreshes every second until onDestroy
     * removes the pending message.
     */
    private Handler clockHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                updateClock();
            }
        }
    };

    /**
     * Kept so onDestroy unregisters the same instance that onCreate registered; setting it to null
     * afterwards stops a second unregister.
     */
    private SongInfoReceiver songInfoReceiver;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the activity on top of the lock screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // setShowWhenLocked exists only from API 27, so the window flag below is also added to
            // cover older releases.
            this.setShowWhenLocked(true);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(LayoutIds.lyricLockLayout);
        // bindViews must run before any view field is used, so it comes before the hint, clock and
        // listener setup below.
        bindViews(getWindow().getDecorView());

        hintText.setText(getString(StringIds.hintFormat, getString(StringIds.appName)));

        // This first call starts the self-repeating clock loop.
        updateClock();
        // Seeds the toggle from the real playback state; after that, taps flip it locally in
        // togglePlayback.
        playPauseToggle.setSelected(MusicUtils.isMusicPlaying(this));

        // Sliding the layout to its end asks to dismiss the keyguard and then closes this screen.
        slidingLayout.setOnSlidingFinishListener(() -> onSlideFinish());
        slidingLayout.setTouchView(slidingLayout);

        MediaMetadataMonitor.getInstance().addListener(this);
        // The listener is added before the current metadata is read, so a track that is already
        // playing shows at once instead of waiting for the next change.
        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        if (metadata != null) {
            onMetadataChanged(metadata, true, true);
        }

        adjustView.setOnLyricAdjustListener(this, this);

        // The favorite button shows only when YTMApiParams reports availability;
        // refreshFavoriteState makes the same check before any lookup.
        favoriteIcon.setVisibility(YTMApiParams.get().isAvailable() ? View.VISIBLE : View.GONE);
        refreshFavoriteState();
        songInfoReceiver = new SongInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torlabex.action.obtain.third.song.info");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        getContext().registerReceiver(songInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        if (Framework.getConfig().isAdEnabled()) {
            AdUtil.notifySchedulePreloadAppOnAd(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the monitor from calling into a destroyed activity, and
        // removing message 1000 ends the clock loop.
        MediaMetadataMonitor.getInstance().removeListener(this);
        clockHandler.removeMessages(1000);
        if (songInfoReceiver != null) {
            getContext().unregisterReceiver(songInfoReceiver);
            songInfoReceiver = null;
        }
    }

    /**
     * isMetadataChanged and isStatusChanged are ignored. Every change redraws on the main thread
     * because showMetadata touches views.
     */
    @Override
    public void onMetadataChanged(final Metadata metadata, boolean isMetadataChanged, boolean isStatusChanged) {
        ThreadUtils.runOnUiThread(() -> showMetadata(metadata));
    }

    private class SongInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores song info for any track other than the one on screen, and anything that
            // arrives while no track is current.
            Metadata metadata = (Metadata) intent.getSerializableExtra("metadata");
            Metadata currentMetadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
            if (metadata == null || currentMetadata == null || !metadata.equals(currentMetadata)) {
                return;
            }

            // Reload the cover for the current track once its song info arrives and no cached file exists
            final TSongInfo songInfo = (TSongInfo) intent.getSerializableExtra("songInfo");
            if (songInfo != null && !isArtworkCached(metadata)) {
                loadCoverArt(metadata);
            }
        }

        /**
         * Looks for the artwork file at the cache path built from track and artist; if it already
         * exists, the cover that was loaded is left as it is.
         */
        public boolean isArtworkCached(Metadata metadata) {
            File file = new File(ArtworkCacheUtil.getArtworkPath(metadata.track, metadata.artist));
            return file.exists();
        }
    }

    /**
     * AdjustLyricView reads this through LyricMetadataProvider; the answer, like getMetadata's,
     * comes from the lyric view's current state.
     */
    @Override
    public Lyric getLyric() {
        return lyricView.getLyric();
    }

    @Override
    public Metadata getMetadata() {
        return lyricView.getCurrentMetadata();
    }

    /**
     * Shifts lyric timing by the user's adjustment; the shift lasts until onDismiss resets it to
     * 0.
     */
    @Override
    public void onAdjusted(long adjustTime) {
        lyricView.setAdjustTime(adjustTime);
    }

    /**
     * Reverses showAdjustPanel: the lyrics panel and hint come back, the adjust view hides, and
     * the timing offset is dropped.
     */
    @Override
    public void onDismiss() {
        lyricsPanelView.setVisibility(View.VISIBLE);
        adjustView.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        lyricView.setAdjustTime(0);
    }

    @Override
    public boolean isDarkTheme() {
        return false;
    }

    private void bindViews(View layout) {
        lyricView = layout.findViewById(ViewIds.lyricView);
        timeText = layout.findViewById(ViewIds.timeText);
        dateText = layout.findViewById(ViewIds.dateText);
        hintText = layout.findViewById(ViewIds.hintText);
        trackText = layout.findViewById(ViewIds.trackText);
        artistText = layout.findViewById(ViewIds.artistText);
        playPauseToggle = layout.findViewById(ViewIds.pinToggle);
        slidingLayout = layout.findViewById(ViewIds.slidingLayout);

        coverImage = layout.findViewById(ViewIds.coverImage);
        blurView = layout.findViewById(ViewIds.blurView);
        headerBackgroundView = layout.findViewById(ViewIds.headerBackground);
        artImageView = layout.findViewById(ViewIds.artImage);
        panelBackgroundView = layout.findViewById(ViewIds.panelBackground);

        adjustView = layout.findViewById(ViewIds.adjustView);
        lyricsPanelView = layout.findViewById(ViewIds.lyricsPanel);
        favoriteIcon = layout.findViewById(ViewIds.favoriteIcon);
        // The favorite and play/pause buttons are the same views as favoriteIcon and
        // playPauseToggle, so their selected state is also the button's look.
        favoriteButton = favoriteIcon;
        playPauseButton = playPauseToggle;
        nextButton = layout.findViewById(ViewIds.copyButton);
        previousButton = layout.findViewById(ViewIds.downloadButton);
        adjustButton = layout.findViewById(ViewIds.adjustButton);

        favoriteButton.setOnClickListener(this::onFavoriteClick);
        playPauseButton.setOnClickListener(this::onPlayPauseClick);
        nextButton.setOnClickListener(this::onNextClick);
        previousButton.setOnClickListener(this::onPreviousClick);
        adjustButton.setOnClickListener(this::onAdjustClick);
    }

    private void onFavoriteClick(View view) {
        toggleFavorite();
    }

    private void onPlayPauseClick(View view) {
        togglePlayback();
    }

    private void onNextClick(View view) {
        skipToNext();
    }

    private void onPreviousClick(View view) {
        skipToPrevious();
    }

    private void onAdjustClick(View view) {
        showAdjustPanel();
    }

    private void onSlideFinish() {
        dismissKeyguardAndFinish();
    }

    private void toggleFavorite() {
        // The icon flips first, so both the toast and the later background save read the new
        // state.
        favoriteIcon.setSelected(!favoriteIcon.isSelected());
        ToastUtils.makeText(Framework.getContext(), favoriteIcon.isSelected() ? StringIds.favoriteAdded : StringIds.favoriteRemoved).show();
        // saveFavorite runs off the main thread and reads favoriteIcon.isSelected() to choose
        // between saving and removing.
        TaskExecutor.execute(this::saveFavorite);
    }

    private void skipToNext() {
        MediaControls.skipNext(this, lyricView.getCurrentMetadata());
    }

    private void showAdjustPanel() {
        // INVISIBLE keeps the panel's space in the layout while the adjust view is shown, unlike
        // GONE.
        lyricsPanelView.setVisibility(View.INVISIBLE);
        adjustView.show();
        hintText.setVisibility(View.GONE);
    }

    private void togglePlayback() {
        // The toggle flips immediately, without waiting for the player to report its new state.
        playPauseToggle.setSelected(!playPauseToggle.isSelected());
        MediaControls.togglePlayback(this, lyricView.getCurrentMetadata());
    }

    private void skipToPrevious() {
        MediaControls.skipPrevious(this, lyricView.getCurrentMetadata());
    }

    private void dismissKeyguardAndFinish() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Success and error both finish the activity; onDismissCancelled is not overridden, so a
        // cancelled unlock leaves this screen open.
        keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
            @Override
            public void onDismissError() {
                finish();
            }

            @Override
            public void onDismissSucceeded() {
                finish();
            }
        });
    }

    /**
     * Builds the item used as the favorites key. It returns null when there is no metadata or when
     * LocalRecognizer has no cached video id for the track, and callers then skip the save or
     * lookup. It is synchronized because saveFavorite and checkFavorite both call it from
     * TaskExecutor tasks.
     */
    private synchronized MusicItemInfo buildMusicItemInfo() {
        Metadata metadata = getMetadata();
        if (metadata == null) {
            return null;
        }

        MusicItemInfo info = new MusicItemInfo();
        info.mediaType = 2;
        // Both title and track take the metadata's track name.
        info.track = info.title = metadata.track;
        info.artist = metadata.artist;
        String videoId = LocalRecognizer.getCachedVideoId(Framework.getContext(), info);
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }

        info.ytVideoId = videoId;
        info.thirdTrackId = videoId;
        // The video id is inserted into the URL format from ApiUrls and also serves as the
        // third-party track id.
        info.sourceWebsiteUrl = String.format(ApiUrls.getVideoUrlFormat(), videoId);
        return info;
    }

    private void saveFavorite() {
        MusicItemInfo info = buildMusicItemInfo();
        if (info == null) {
            return;
        }

        // Saves when the icon is selected and removes otherwise; when there is no video id,
        // nothing is written but the icon keeps its toggled look.
        AlbumArtistDao.setMusicSaved(Framework.getContext(), info, favoriteIcon.isSelected());
    }

    private void showMetadata(Metadata metadata) {
        trackText.setText(metadata.track);
        artistText.setText(metadata.artist);
        loadCoverArt(metadata);
        // Re-checks the favorite state after the text changes, so a new track's icon shows its own
        // saved state and not the previous track's.
        refreshFavoriteState();
    }

    private void showArtImage(final Bitmap bitmap) {
        artImageView.setImageBitmap(bitmap);
    }

    private void loadCoverArt(Metadata metadata) {
        // Skips Glide when ThreadUtils reports the activity is no longer alive, since the
        // song-info receiver can call this at any time.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }
        // disallowHardwareConfig gives a software bitmap whose pixels can be read for the palette
        // and the blur.
        Glide.with(this)
                .load(metadata.getCoverFilePath())
                .placeholder(DrawableIds.placeholderCover)
                .disallowHardwareConfig()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Only bitmap-backed drawables are used for theming; other drawable types
                        // leave the current colors in place.
                        if (resource instanceof BitmapDrawable) {
                            applyThemeColors(((BitmapDrawable) resource).getBitmap());
                        }
                        // Returning false lets Glide still place the image into coverImage itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // When loading fails, the generated placeholder bitmap supplies the
                        // colors, so the panels are still tinted.
                        Bitmap bitmap = MusicUtils.createPlaceholderBitmap();
                        applyThemeColors(bitmap);
                        return false;
                    }
                })
                .into(coverImage);
    }

    private void applyThemeColors(Bitmap bitmap) {
        int dominantColor = PaletteUtils.getBitmapDominantColor(bitmap);
        // Blurs with radius 25 and delivers the result through showArtImage into artImageView,
        // while the solid dominant color set just below acts as its background.
        MusicUtils.blurBitmap(this, bitmap, 25, this::showArtImage);

        artImageView.setBackgroundColor(dominantColor);
        panelBackgroundView.setBackground(new ColorDrawable(dominantColor));
        headerBackgroundView.setBackground(new ColorDrawable(dominantColor));
        blurView.setBackground(DrawableUtils.createGradient(dominantColor, 2, 80));
        // An alpha of 200 out of 255 leaves the navigation bar about 78% opaque in the dominant
        // color.
        getWindow().setNavigationBarColor(ColorUtils.setAlphaComponent(dominantColor, 200));
    }

    private void refreshFavoriteState() {
        // With no metadata or no YTM availability, the icon is simply cleared and no lookup runs.
        if (getMetadata() != null && YTMApiParams.get().isAvailable()) {
            TaskExecutor.execute(this::checkFavorite);
        } else {
            favoriteIcon.setSelected(false);
        }
    }

    private void checkFavorite() {
        MusicItemInfo infoItem = buildMusicItemInfo();
        if (infoItem != null) {
            // The database is read off the main thread and the result is posted back, because
            // views must be touched on the UI thread; if buildMusicItemInfo returns null, the icon
            // keeps its current state.
            final boolean exist = AlbumArtistDao.isMusicSaved(Framework.getContext(), infoItem);
            ThreadUtils.runOnUiThread(() -> setFavoriteSelected(exist));
        }
    }

    private void setFavoriteSelected(boolean selected) {
        favoriteIcon.setSelected(selected);
    }

    private void updateClock() {
        // HH:mm is a 24-hour clock, so 9:05 p.m. shows as 21:05; the date line uses the locale's
        // weekday name, month name and a two-digit day.
        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        long currentMillis = System.currentTimeMillis();
        timeText.setText(timeFormat.format(new Date(currentMillis)));
        dateText.setText(android.text.format.DateFormat.format("EEEE, MMMM dd", currentMillis));
        // Queues the next tick one second out, and handleMessage calls back into this method.
        clockHandler.sendEmptyMessageDelayed(1000, 1000);
    }
}
