/*
 * Shows full-screen lyrics for whatever track MediaMetadataMonitor reports, along with cover art,
 * track and artist text, and controls for play/pause, next, lyric search, timing adjustment and
 * artist lookup. onCreate binds the views, applies the monitor's current metadata and then
 * registers as a listener. Every later change goes through updateMetadata, which attaches the
 * metadata to the lyric view, refreshes the header on the UI thread and starts an artist lookup
 * that fills a static map keyed by artist name. Artist clicks wait up to five seconds for that map
 * entry behind a loading dialog. The cover's dominant color tints the backgrounds and the
 * navigation bar.
 */
package com.galvalia.music.base.lyrics.ui;

import com.bumptech.glide.request.target.Target;

import dialog.LoadingDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ToolbarBaseActivity;
import app.lyrics.desktop.MediaControls;
import app.lyrics.desktop.MediaMetadataMonitor;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.view.AdjustLyricView;
import com.galvalia.music.base.lyrics.view.lyricview.LyricDisplay;
import com.galvalia.music.base.lyrics.view.lyricview.SubPLyricContentView;
import com.galvalia.music.base.util.MusicApiHelper;
import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DrawableUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import toast.ToastUtils;

import androidx.core.graphics.ColorUtils;

public class DesktopLyricActivity extends ToolbarBaseActivity implements MediaMetadataMonitor.MetadataListener, AdjustLyricView.OnLyricAdjustListener, AdjustLyricView.LyricMetadataProvider {

    /**
     * Shared by every instance of this activity, from artist name to the matched YTMItem. It is
     * written from the lookup callback and read by a background polling loop and the UI thread, so
     * it is wrapped in a synchronized map.
     */
    private static Map artistItems = Collections.synchronizedMap(new HashMap());
    private ImageView backgroundImage;
    private View colorBackgroundView;
    private ViewGroup headerContainer;
    private ImageView coverImage;
    private ImageView playPauseImage;
    private View lyricBackground;
    private AdjustLyricView adjustView;
    private ViewGroup adjustPanel;
    private SubPLyricContentView lyricContentView;
    private View searchTrackButton;
    private TextView trackText;
    private TextView artistText;
    private TextView loadingText;
    private View panelBackground;
    private View adjustHintView;
    private View artistInfoButton;
    private View artistLinkButton;
    private View settingsButton;
    private View searchButton;
    private View editLyricButton;
    private View adjustButton;
    private View nextButton;
    /**
     * Holds the last color PaletteUtils picked from the cover or the placeholder; it is
     * overwritten on every applyCoverColor call.
     */
    private int dominantColor;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isFloatingWindowEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityDesktopLyric);
        bindViews();
        // The selected state starts out matching whether music is playing. After that,
        // togglePlayback only flips it locally.
        playPauseImage.setSelected(MusicUtils.isMusicPlaying(getContext()));
        // This activity is both the adjust listener and the data provider, so the adjust view
        // reads getMetadata and getLyric from here and reports back through onAdjusted and
        // onDismiss.
        adjustView.setOnLyricAdjustListener(this, this);
        lyricContentView.supportSearch(true);
        lyricContentView.setDraggable(true);
        // loadingText is shown while no lyric is found and hidden once one arrives; onLyricReady
        // is called on the view before the text is hidden.
        lyricContentView.setOnLyricListener(new LyricDisplay.LyricLoadListener() {
            @Override
            public void onLyricMissing() {
                loadingText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLyricFound(Lyric lyric) {
                lyricContentView.onLyricReady();
                loadingText.setVisibility(View.GONE);
            }
        });
        // Current metadata is applied before the listener is added, so the screen is filled even
        // if no change event follows; a null value leaves the views as laid out.
        updateMetadata(MediaMetadataMonitor.getInstance().getCurrentMetadata());
        // The track-search button appears only when the config enables YTB download support.
        searchTrackButton.setVisibility(Framework.getConfig().isYTBDownloadSupport() ? View.VISIBLE : View.GONE);
        MediaMetadataMonitor.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The monitor is a singleton, so without this removal it would keep a reference to this
        // activity and keep sending it updates after destruction.
        MediaMetadataMonitor.getInstance().removeListener(this);
    }

    @Override
    public void onMetadataChanged(Metadata metadata, boolean isMetadataChanged, boolean isStatusChanged) {
        // Both flags are ignored, so a status-only change (for example pause) re-applies the whole
        // metadata and may start another artist lookup.
        updateMetadata(metadata);
    }

    /**
     * Null metadata is dropped. attachMetadata and fetchArtist run on the caller's thread, while
     * only the header refresh is posted to the UI thread.
     */
    private void updateMetadata(Metadata metadata) {
        if (metadata == null) return;
        lyricContentView.attachMetadata(metadata, true);
        ThreadUtils.runOnUiThread(() -> refreshDisplay(metadata));
        fetchArtist(metadata);
    }

    private void bindViews() {
        lyricContentView = findViewById(ViewIds.lyricContentView);
        backgroundImage = findViewById(ViewIds.backgroundImage);
        colorBackgroundView = findViewById(ViewIds.colorBackground);
        headerContainer = findViewById(ViewIds.headerContainer);
        coverImage = findViewById(ViewIds.coverImage);
        playPauseImage = findViewById(ViewIds.favoriteImage);
        lyricBackground = findViewById(ViewIds.lyricBackground);
        adjustView = findViewById(ViewIds.adjustView);
        adjustPanel = findViewById(ViewIds.adjustPanel);
        searchTrackButton = findViewById(ViewIds.shareButton);
        trackText = findViewById(ViewIds.trackText);
        artistText = findViewById(ViewIds.artistText);
        loadingText = findViewById(ViewIds.loadingText);
        panelBackground = findViewById(ViewIds.panelBackground);
        adjustHintView = findViewById(ViewIds.adjustHint);
        artistInfoButton = findViewById(ViewIds.artistInfoButton);
        artistLinkButton = findViewById(ViewIds.artistLinkButton);
        settingsButton = findViewById(ViewIds.settingsButton);
        searchButton = findViewById(ViewIds.searchButton);
        // This resolves the same id as loadingText, so tapping the text shown when no lyric is
        // found opens lyric search.
        editLyricButton = findViewById(ViewIds.loadingText);
        adjustButton = findViewById(ViewIds.adjustButton);
        nextButton = findViewById(ViewIds.lyricDownloadButton);

        searchTrackButton.setOnClickListener(v -> onSearchTrackClick(v));
        artistInfoButton.setOnClickListener(v -> onArtistInfoClick(v));
        artistLinkButton.setOnClickListener(v -> onArtistLinkClick(v));
        settingsButton.setOnClickListener(v -> onSettingsClick(v));
        searchButton.setOnClickListener(v -> onSearchClick(v));
        editLyricButton.setOnClickListener(v -> onEditLyricClick(v));
        adjustButton.setOnClickListener(v -> onAdjustClick(v));
        playPauseImage.setOnClickListener(v -> onPlayPauseClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));
    }

    private void onEditLyricClick(View v) {
        openLyricSearch();
    }

    private void onAdjustClick(View v) {
        showAdjustPanel();
    }

    private void onPlayPauseClick(View v) {
        togglePlayback();
    }

    private void onNextClick(View v) {
        skipToNext();
    }

    private void onSearchTrackClick(View v) {
        searchTrack();
    }

    private void onArtistInfoClick(View v) {
        openArtistInfo();
    }

    private void onArtistLinkClick(View v) {
        // The info and link buttons lead to the same artist-detail flow.
        openArtistInfo();
    }

    private void onSettingsClick(View v) {
        openSettings();
    }

    private void onSearchClick(View v) {
        openLyricSearch();
    }

    /**
     * Runs the action at once when the artist is cached or there is no metadata. Otherwise it
     * shows a dialog and polls on a background task, which dismisses the dialog and runs the
     * action on the UI thread.
     */
    private void runWhenArtistLoaded(Runnable action) {
        if (isArtistLoaded(getMetadata())) {
            action.run();
        } else {
            LoadingDialog dialog = new LoadingDialog(this);
            dialog.show();
            TaskExecutor.execute(() -> waitForArtistAndRun(dialog, action));
        }
    }

    private boolean isArtistLoaded(Metadata metadata) {
        // Null metadata counts as loaded. That lets callers skip both waiting and fetching; with
        // nothing playing, openArtistInfo goes straight to showArtistInfo, which shows the
        // not-found toast.
        return metadata == null || artistItems.containsKey(metadata.artist);
    }

    private void refreshDisplay(Metadata metadata) {
        updateTrackInfo(metadata);
    }

    /**
     * If dismiss throws, the action is skipped; any exception from either call is dropped.
     */
    private static void dismissAndRun(LoadingDialog dialog, Runnable action) {
        try {
            dialog.dismiss();
            action.run();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Polls every 100 ms until the artist is cached or 5000 ms pass, and runs the action either
     * way. For example, a lookup that finishes at 1.23 s ends the loop on the check near 1.3 s. A
     * failed lookup stores nothing, so the wait lasts the full five seconds and then ends in the
     * not-found toast. Interrupts are swallowed and polling continues.
     */
    private void waitForArtistAndRun(LoadingDialog dialog, Runnable action) {
        long startTime = System.currentTimeMillis();
        while (!isArtistLoaded(getMetadata())) {
            if (System.currentTimeMillis() - startTime >= 5000) break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // ignore
            }
        }
        ThreadUtils.runOnUiThread(() -> dismissAndRun(dialog, action));
    }

    private void showArtistInfo() {
        // Reads only the lyric view's attached metadata, without the monitor fallback that
        // getMetadata uses.
        Metadata metadata = lyricContentView.getAttachMetadata();
        if (metadata == null) {
            ToastUtils.makeText(Framework.getContext(), StringIds.artistNotFound).show();
            return;
        }
        // The lookup key is the artist name string; the item's id and title become the detail
        // screen's thirdArtistId and name.
        YTMItem item = (YTMItem) artistItems.get(metadata.artist);
        if (item == null) {
            ToastUtils.makeText(Framework.getContext(), StringIds.artistNotFound).show();
            return;
        }
        ArtistInfo artistInfo = new ArtistInfo();
        artistInfo.thirdArtistId = item.id;
        artistInfo.name = item.title;
        MusicNavigator.startArtistDetail(getContext(), artistInfo);
    }

    private void setBlurredBackground(Bitmap bitmap) {
        backgroundImage.setImageBitmap(bitmap);
    }

    private void showAdjustPanel() {
        // INVISIBLE keeps the panel's layout space while the adjust view is open; onDismiss
        // restores it.
        adjustPanel.setVisibility(View.INVISIBLE);
        adjustView.show();
        adjustHintView.setVisibility(View.GONE);
    }

    private void searchTrack() {
        Metadata metadata = getMetadata();
        if (metadata == null) return;
        // The query comes from a string resource formatted with the track first and the artist
        // second.
        String query = getString(StringIds.trackSearchQuery, metadata.track, metadata.artist);
        MusicUtils.openYtmSearch(this, query, true);
    }

    private void openSettings() {
        Intent intent = new Intent(getContext(), LyricSettingActivity.class);
        getContext().startActivity(intent);
    }

    private void togglePlayback() {
        MediaControls.togglePlayback(this, getMetadata());
        // Flips the icon without reading back the playback state; onCreate set the starting value.
        playPauseImage.setSelected(!playPauseImage.isSelected());
    }

    private void skipToNext() {
        MediaControls.skipNext(this, getMetadata());
    }

    private void openLyricSearch() {
        // Nothing opens when neither the lyric view nor the monitor has metadata.
        if (getMetadata() == null) return;
        Intent intent = new Intent(getContext(), SearchLyricInputActivity.class);
        intent.putExtra("metadata", getMetadata());
        intent.putExtra("coverPath", getMetadata().getCoverFilePath());
        // CLEAR_TOP removes activities above an existing SearchLyricInputActivity in its task
        // instead of stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
    }

    private void openArtistInfo() {
        runWhenArtistLoaded(() -> showArtistInfo());
    }

    private void fetchArtist(Metadata metadata) {
        // Cached artists skip the request. Repeated updates for the same uncached artist can each
        // start a request, and the last success to arrive overwrites the earlier ones.
        if (isArtistLoaded(metadata)) return;
        MusicApiHelper.searchAndMatch(YTMItem.YTMItemType.ARTIST, metadata.artist, new YTReqListener() {
            @Override
            public void onSuccess(Object response) {
                onItemLoaded((YTMItem) response);
            }

            private void onItemLoaded(YTMItem item) {
                // Only successes are stored; onError leaves the map untouched, so the next
                // metadata update tries again.
                artistItems.put(metadata.artist, item);
            }

            @Override
            public void onError(String reqId, int errorCode, String reason) {

            }
        });
    }

    /**
     * Hardware bitmaps are turned off because applyCoverColor reads pixels for the palette and
     * blur, which hardware-backed bitmaps do not allow.
     */
    private void loadCover(Metadata metadata) {
        Glide.with(this)
                .load(metadata.getCoverFilePath())
                .placeholder(DrawableIds.defaultCover)
                .disallowHardwareConfig()
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    public boolean onDrawableReady(Drawable d, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if (d instanceof BitmapDrawable) {
                            applyCoverColor(((BitmapDrawable) d).getBitmap());
                        }
                        // Returning false lets Glide still put the drawable into coverImage.
                        // Non-bitmap drawables are shown but leave the colors unchanged.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // When loading fails, the colors come from a generated placeholder bitmap,
                        // so the backgrounds are still tinted.
                        Bitmap placeholder = MusicUtils.createPlaceholderBitmap();
                        applyCoverColor(placeholder);
                        return false;
                    }
                })
                .into(coverImage);
    }

    private void updateTrackInfo(Metadata metadata) {
        // The refresh is posted to the UI thread and may run after the activity has gone, so it is
        // skipped unless the activity is alive.
        if (ThreadUtils.isActivityAlive(this)) {
            loadCover(metadata);
            trackText.setText(metadata.track);
            artistText.setText(metadata.artist);
        }
    }

    @Override
    public Metadata getMetadata() {
        // Prefers the lyric view's attached metadata and falls back to the monitor's current
        // value; this can still return null.
        if (lyricContentView.getAttachMetadata() != null) {
            return lyricContentView.getAttachMetadata();
        }
        return MediaMetadataMonitor.getInstance().getCurrentMetadata();
    }

    @Override
    public Lyric getLyric() {
        return lyricContentView.getLyric();
    }

    @Override
    public void onDismiss() {
        adjustPanel.setVisibility(View.VISIBLE);
        adjustView.setVisibility(View.GONE);
        // Closing the adjust view resets the lyric offset to 0, so an adjustment lasts only while
        // the panel is open.
        lyricContentView.setAdjustTime(0);
        adjustHintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdjusted(long adjustMs) {
        lyricContentView.setAdjustTime(adjustMs);
    }

    public void applyCoverColor(Bitmap bitmap) {
        dominantColor = PaletteUtils.getBitmapDominantColor(bitmap);
        // The radius-25 blur finishes through a callback. Until then, the background color set
        // just below shows through the image view.
        MusicUtils.blurBitmap(this, bitmap, 25, (blurred) -> setBlurredBackground(blurred));
        backgroundImage.setBackgroundColor(dominantColor);
        colorBackgroundView.setBackground(new ColorDrawable(dominantColor));
        lyricBackground.setBackground(DrawableUtils.createGradient(dominantColor, 1, 80));
        panelBackground.setBackground(DrawableUtils.createGradient(dominantColor, 1, 48));
        // An alpha of 200 out of 255 makes the navigation bar about 78% opaque in the cover color.
        getWindow().setNavigationBarColor(ColorUtils.setAlphaComponent(dominantColor, 200));
    }
}
