/*
 * Header for a genre chart screen that shows the genre title and its artwork. updateInfo sets the
 * name and loads the cover through Glide. The URL that was actually requested is kept so the
 * getArtworkUrl override can return it to AbsPlaylistHeaderView callers.
 */
package com.galvalia.music.charts.ui.view;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvalia.music.base.ui.view.AbsPlaylistHeaderView;
import com.galvalia.music.charts.model.TGenreCategory;
import com.bumptech.glide.Glide;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

public class ChartGenreHeaderView extends AbsPlaylistHeaderView {

    private ImageView mSnapshotIV;
    private TextView mNameTV;

    /**
     * Holds the last URL that passed the checks in updateCover, and stays null if no cover was
     * ever requested.
     */
    private String mArtworkUrl;

    public ChartGenreHeaderView(Context context) {
        this(context, null);
    }

    public ChartGenreHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.view_chart_genre_header, this);
        bindView(this);
    }

    private void bindView(View view) {
        mSnapshotIV = view.findViewById(ViewIds.snapshotIV);
        mNameTV = view.findViewById(ViewIds.nameTV);
    }

    private void updateCover(String artworkUrl) {
        if (TextUtils.isEmpty(artworkUrl) || !ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        // The URL is recorded only after the empty-URL and activity checks pass, so a skipped load
        // keeps the earlier value.
        mArtworkUrl = artworkUrl;
        // As in the artist header, the requested size is the screen width divided by 3dp in
        // pixels.
        int cornor = (int) DensityUtils.dp2px(3.0f);
        Glide.with(Framework.getContext())
                .load(artworkUrl)
                .placeholder(DrawableIds.ic_local_music)
                .override(ThreadUtils.getScreenWidth(getContext()) / cornor)
                .listener(mRequestListener)
                .into(mSnapshotIV);
    }

    @Override
    public String getArtworkUrl() {
        return mArtworkUrl;
    }

    public void updateInfo(TGenreCategory genreCategory) {
        mNameTV.setText(genreCategory.getTitle());
        updateCover(genreCategory.artworkUrl);
    }
}
