/*
 * Header for an album chart screen that shows the chart title, country name, update date and a
 * country cover image. Callers fill it in pieces: updateInfo sets the title from a category,
 * switchLocal sets the country name and loads its image, and onLoadCompleted shows the formatted
 * chart date. The cover loads through Glide with the request listener inherited from
 * AbsPlaylistHeaderView.
 */
package com.galvalia.music.charts.ui.view;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import country.ChartCountryNames;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvalia.music.base.ui.view.AbsPlaylistHeaderView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.TChartCategory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

public class ChartAlbumsHeaderView extends AbsPlaylistHeaderView {

    private ImageView mSnapshotIV;
    private TextView mNameTV;
    private TextView mCountryNameTV;
    private TextView mUpdateTV;

    public ChartAlbumsHeaderView(Context context) {
        this(context, null);
    }

    public ChartAlbumsHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.view_chart_albums_header, this);
        bindView(this);
    }

    private void bindView(View view) {
        mSnapshotIV = view.findViewById(ViewIds.snapshotIV);
        mNameTV = view.findViewById(ViewIds.nameTV);
        mCountryNameTV = view.findViewById(ViewIds.countryNameTV);
        mUpdateTV = view.findViewById(ViewIds.updateTV);
    }

    private void updateCover(String artworkUrl) {
        // Nothing loads for a null or empty URL, or when isActivityAlive reports the context's
        // activity as gone, so the previous image stays.
        if (TextUtils.isEmpty(artworkUrl) || !ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        // The image is requested at screen width and cached on disk as the original fetched data
        // (DiskCacheStrategy.DATA), with the local-music drawable shown until it arrives.
        Glide.with(Framework.getContext())
                .load(artworkUrl)
                .placeholder(DrawableIds.ic_local_music)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(ThreadUtils.getScreenWidth(getContext()))
                .listener(mRequestListener)
                .into(mSnapshotIV);
    }

    public void onLoadCompleted(ChartsDataInfo chartsDataInfo) {
        // chartsDataInfo must not be null, and its chartDate is passed to MusicUtils.formatDate
        // with no emptiness check.
        mUpdateTV.setText(MusicUtils.formatDate(chartsDataInfo.chartDate));
    }

    public void switchLocal(String countryCode) {
        String countryName = ChartCountryNames.getCountryName(countryCode);
        mCountryNameTV.setText(countryName);
        updateCover(MusicUtils.getCountryImagePath(countryCode));
    }

    public void updateInfo(TChartCategory chartCategory) {
        mNameTV.setText(chartCategory.getTitle());
    }
}
