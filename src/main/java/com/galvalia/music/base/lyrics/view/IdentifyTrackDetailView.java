/*
 * Shows an identified song's title, artist, cover and lyrics, and tints its backgrounds, gradient
 * masks and the hosting activity's navigation bar with the cover's dominant color. The constructor
 * inflates the layout, binds the child views and their click handlers, shows either the download
 * or the search button, and colors the view from a bundled default cover. attachMetadata stores
 * the song, passes it to the lyric view and posts updateUI, which loads the cover with Glide; each
 * load result, success or failure, runs setMainColor again. The click handlers read the stored
 * metadata and do nothing until attachMetadata has been given a non-null song.
 */
package com.galvalia.music.base.lyrics.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.ui.LyricSettingActivity;
import com.galvalia.music.base.lyrics.view.lyricview.SubPLyricContentView;
import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.apple.AppleApi;
import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import androidx.core.graphics.ColorUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DrawableUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import toast.ToastUtils;

public class IdentifyTrackDetailView extends LinearLayout {

    private SubPLyricContentView mLyricView;
    private TextView mTrackTV;
    private TextView mArtistTV;
    private View mMaskView;
    private View mColorView;
    private ImageView mBgIV;
    private ImageView mSnapshotIV;
    private View mDownloadIV;
    private View mSearchIV;
    private View topMaskView;
    private View mInfoVG;
    private View mSettingIV;

    /**
     * Null until attachMetadata receives a non-null song; every click handler that needs track or
     * artist returns early while it is null.
     */
    private Metadata mMetadata;

    public IdentifyTrackDetailView(Context context) {
        this(context, null);
    }

    public IdentifyTrackDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children to this view, so bindView
        // must run after this line, and everything after bindView depends on the fields it fills.
        LayoutInflater.from(context).inflate(LayoutIds.IDENTIFY_TRACK_DETAIL, this);
        bindView(this);
        mLyricView.supportSearch(false);
        // The download button replaces the search button when YouTube download is available
        boolean needYTBDownload = Framework.getConfig().isYTBDownloadSupport() && YTMApiParams.get().isAvailable();
        mDownloadIV.setVisibility(needYTBDownload ? VISIBLE : GONE);
        mSearchIV.setVisibility(needYTBDownload ? GONE : VISIBLE);
        // Colors the view from the default cover right away, so it is tinted before any metadata
        // or Glide result arrives.
        initDefaultCover();
    }

    private void bindView(View root) {
        mTrackTV = root.findViewById(ViewIds.TRACK_TV);
        mArtistTV = root.findViewById(ViewIds.ARTIST_TV);
        mLyricView = root.findViewById(ViewIds.LYRIC_VIEW);
        mMaskView = root.findViewById(ViewIds.MASK_VIEW);
        mBgIV = root.findViewById(ViewIds.BG_IV);
        mColorView = root.findViewById(ViewIds.COLOR_VIEW);
        mSnapshotIV = root.findViewById(ViewIds.SNAPSHOT_IV);
        mDownloadIV = root.findViewById(ViewIds.DOWNLOAD_IV);
        topMaskView = root.findViewById(ViewIds.TOP_MASK_VIEW);
        mInfoVG = root.findViewById(ViewIds.INFO_VG);
        mSettingIV = root.findViewById(ViewIds.SETTING_IV);
        mSearchIV = root.findViewById(ViewIds.SEARCH_IV);

        mInfoVG.setOnClickListener(v -> {
            onViewArtistItemClicked();
        });
        mSettingIV.setOnClickListener(v -> {
            onLyricSettingClicked();
        });
        mSearchIV.setOnClickListener(v -> {
            onSearchClicked();
        });
        mDownloadIV.setOnClickListener(v -> {
            onDownloadItemClicked();
        });
    }

    private void initDefaultCover() {
        // The cast requires the DEFAULT_COVER resource to be a BitmapDrawable; any other drawable
        // type throws ClassCastException during construction.
        Bitmap bitmap = ((BitmapDrawable) this.getResources().getDrawable(DrawableIds.DEFAULT_COVER)).getBitmap();
        setMainColor(bitmap);
    }

    /**
     * Looks up song info by Apple Music id and opens the artist page for its artistInfo; the page
     * opens only while the context's activity is still alive, and an error posts the load-failed
     * toast on the UI thread.
     */
    private void jumpAppleArtistDetail(String appleMusicId) {
        AppleApi.fetchSongInfo(appleMusicId, new TApiListener<TSongInfo>() {
            public void openArtistDetail(TSongInfo songInfo) {
                if (ThreadUtils.isActivityAlive(getContext())) {
                    MusicNavigator.startArtistDetail(getContext(), songInfo.artistInfo);
                }
            }

            @Override
            public void onError(String module, int code, String message) {
                ThreadUtils.runOnUiThread(IdentifyTrackDetailView.this::showErrorToast);
            }

            @Override
            public void onSuccess(TSongInfo data) {
                openArtistDetail(data);
            }
        });
    }

    private void onDownloadItemClicked() {
        if (mMetadata == null) return;
        // The query comes from the SEARCH_QUERY string resource formatted with track, then artist,
        // which is the same query the artist row builds when YouTube Music search is enabled.
        String keyword = getContext().getString(StringIds.SEARCH_QUERY, mMetadata.track, mMetadata.artist);
        MusicUtils.openYtmSearch(getContext(), keyword, true);
    }

    private void onLyricSettingClicked() {
        Intent intent = new Intent(getContext(), LyricSettingActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private void onSearchClicked() {
        if (mMetadata == null) return;
        MusicItemInfo musicItemInfo = new MusicItemInfo();
        musicItemInfo.track = mMetadata.track;
        musicItemInfo.artist = mMetadata.artist;
        MusicNavigator.startSearchByKeyword(getContext(), musicItemInfo);
    }

    /**
     * Picks one of three routes in order: YouTube Music search if the config supports it, else an
     * Apple lookup by id, else an Apple artist search by name. For example, with YouTube Music
     * search off and an empty appleMusicId, the third branch runs searchArtist with
     * mMetadata.artist.
     */
    private void onViewArtistItemClicked() {
        if (mMetadata == null) return;
        if (Framework.getConfig().supportYTMSearch()) {
            String keyword = getContext().getString(StringIds.SEARCH_QUERY, mMetadata.track, mMetadata.artist);
            MusicUtils.openYtmSearch(getContext(), keyword, true);
        } else if (!TextUtils.isEmpty(mMetadata.appleMusicId)) {
            jumpAppleArtistDetail(mMetadata.appleMusicId);
        } else {
            AppleApi.searchArtist(mMetadata.artist, new TApiListener<ArtistInfo>() {
                public void openArtistDetail(ArtistInfo artistInfo) {
                    if (ThreadUtils.isActivityAlive(getContext())) {
                        MusicNavigator.startArtistDetail(getContext(), artistInfo);
                    }
                }

                @Override
                public void onError(String module, int code, String message) {
                    ThreadUtils.runOnUiThread(IdentifyTrackDetailView.this::showErrorToast);
                }

                @Override
                public void onSuccess(ArtistInfo data) {
                    openArtistDetail(data);
                }
            });
        }
    }

    /**
     * The background color is set at once, while the blurred image (radius 25) is set only when
     * the blur callback fires, so the flat color shows until then. Both masks use gradients of the
     * same color, with 80 as the last argument for the main mask and 48 for the top mask.
     */
    private void setMainColor(Bitmap bitmap) {
        int mainColor = PaletteUtils.getBitmapDominantColor(bitmap);
        MusicUtils.blurBitmap(getContext(), bitmap, 25, blurred -> mBgIV.setImageBitmap(blurred));
        mBgIV.setBackgroundColor(mainColor);
        mColorView.setBackground(new ColorDrawable(mainColor));
        int maskAlpha = 80;
        mMaskView.setBackground(DrawableUtils.createGradient(mainColor, 1, maskAlpha));
        topMaskView.setBackground(DrawableUtils.createGradient(mainColor, 1, 48));

        // Only an Activity context has a window, so with any other context the navigation bar is
        // left unchanged; alpha 200 of 255 makes the bar mostly opaque.
        if (getContext() instanceof Activity) {
            Window window = ((Activity) getContext()).getWindow();
            window.setNavigationBarColor(ColorUtils.setAlphaComponent(mainColor, 200));
        }
    }

    /**
     * disallowHardwareConfig keeps the loaded bitmap readable in software, which the palette and
     * blur steps in setMainColor need. Both listener methods return false, so Glide still puts the
     * image or the error result into mSnapshotIV itself. Only a BitmapDrawable result recolors the
     * view; any other drawable type keeps the previous colors.
     */
    private void updateCover(Metadata song) {
        Glide.with(this)
                .load(song.getCoverFilePath())
                .placeholder(DrawableIds.PLACEHOLDER_COVER)
                .disallowHardwareConfig()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed load recolors from a generated placeholder bitmap, so colors
                        // from an earlier song are not kept.
                        Bitmap defaultBitmap = MusicUtils.createPlaceholderBitmap();
                        updateMainColor(IdentifyTrackDetailView.this, defaultBitmap);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof BitmapDrawable) {
                            updateMainColor(IdentifyTrackDetailView.this, ((BitmapDrawable) resource).getBitmap());
                        }
                        return false;
                    }
                }).into(mSnapshotIV);
    }

    /**
     * Static forwarder to setMainColor on the given view.
     */
    private static void updateMainColor(IdentifyTrackDetailView view, Bitmap bitmap) {
        view.setMainColor(bitmap);
    }

    private void updateUI(Metadata song) {
        updateCover(song);
        mTrackTV.setText(song.track);
        mArtistTV.setText(song.artist);
    }

    private void showErrorToast() {
        ToastUtils.makeText(Framework.getContext(), StringIds.LOAD_FAILED).show();
    }

    /**
     * A null song is ignored and the previous state is kept. Browse mode is only switched on here,
     * for identified songs at position 0, and never switched off, so a reused view keeps browse
     * mode from an earlier song. The drag callback always returns true.
     */
    public void attachMetadata(Metadata song, boolean fromJump) {
        if (song == null) return;
        this.mMetadata = song;
        if (mMetadata.isFromIdentify() && mMetadata.position == 0) {
            setBrowseMode(true);
        }
        mLyricView.attachMetadata(song, fromJump);
        mLyricView.setDraggable(true, (s, t) -> {
            return true;
        });
        // updateUI is handed to ThreadUtils.runOnUiThread because it changes views and starts a
        // Glide load, while the lyric view gets the metadata directly.
        ThreadUtils.runOnUiThread(() -> {
            updateUI(song);
        });
    }

    /**
     * Passes the flag straight to the lyric view; attachMetadata calls it only with true.
     */
    public void setBrowseMode(boolean browseMode) {
        mLyricView.setBrowseMode(browseMode);
    }

}
