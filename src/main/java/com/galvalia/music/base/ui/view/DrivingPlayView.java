/*
 * Play view that shows the current song's cover and derives its backdrop from it. updateCover
 * loads the cover of MediaPlayer's current item into snapshotIV. The loaded bitmap, or a
 * placeholder bitmap when loading fails, then sets a solid dominant-color layer, a blurred
 * background image and the hosting activity's navigation bar color. The cover is reloaded at
 * construction, on a cover change, on a music info change and when parsing starts.
 */
package com.galvalia.music.base.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.ThumbnailLoader;

import app.resources.LayoutIds;
import resources.ViewIds;

public class DrivingPlayView extends AbsPlayView {

    private ImageView snapshotIV;
    private ImageView mBgIV;
    private View mColorView;

    public DrivingPlayView(Context context) {
        this(context, null);
    }

    public DrivingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.driving_play_view, this);

        bindView(this);
        updateCover();
    }

    private void bindView(View root) {
        snapshotIV = root.findViewById(ViewIds.snapshot_iv);
        mBgIV = root.findViewById(ViewIds.bg_iv);
        mColorView = root.findViewById(ViewIds.color_view);
    }

    private void onImageResourceReady(Bitmap bitmap) {
        // The dominant color feeds both the solid color layer and, after theme adjustment, the
        // navigation bar, so both match the same cover.
        int dominantColor = PaletteUtils.getBitmapDominantColor(bitmap);
        mColorView.setBackground(new ColorDrawable(dominantColor));

        // Blurs with radius 25 and sets the result from the callback, so the background changes
        // once the blur finishes rather than here.
        MusicUtils.blurBitmap(getContext(), bitmap, 25, blurred -> mBgIV.setImageBitmap(blurred));

        //update navigation bar
        Activity currentActivity = (Activity) getContext();
        // Requires the view's context to be an Activity, since the navigation bar belongs to that
        // activity's window.
        currentActivity.getWindow().setNavigationBarColor(PaletteUtils.getThemeAdjustedColor(dominantColor));
    }

    private void updateCover() {
        MusicItemInfo currentItem = MediaPlayer.getInstance().getCurrentItem();
        // With nothing loaded in the player, the previous cover and colors stay as they are.
        if (currentItem == null) return;
        ThumbnailLoader.loadCoverWithCallback(getContext(), currentItem, snapshotIV, new ThumbnailLoader.ImageLoadCallback() {
            @Override
            public void onDrawableLoaded(Drawable resource) {
                onImageResourceReady(((BitmapDrawable)resource).getBitmap());
            }

            @Override
            public void onLoadFailed(String errorMessage) {
                // Falls back to a placeholder bitmap so the colors and background are still
                // refreshed after a failed load.
                onImageResourceReady(MusicUtils.createPlaceholderBitmap());
            }
        });
    }

    @Override
    public void onCoverChanged(MusicItemInfo itemInfo) {
        updateCover();
    }

    @Override
    public void onPlayProgress(BaseSourceInfo sourceInfo, int status,
                               int currentPosition, int totalDuration) {
    }

    @Override
    public void onMusicInfoChanged(MusicItemInfo itemInfo) {
        updateCover();
    }

    @Override
    public void onParseStart(MusicItemInfo itemInfo) {
        super.onParseStart(itemInfo);
        updateCover();
    }
}
