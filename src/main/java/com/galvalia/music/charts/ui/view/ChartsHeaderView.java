/*
 * Header for a country chart: it shows the country's display name, the chart's update time and a
 * country cover image. updateInfo is the only entry point. It sets both texts, then hands the
 * country image path to updateCover. updateCover loads the image with Glide, but only when a path
 * exists and the network is available; otherwise the image view keeps what it showed before.
 * mRequestListener comes from the AbsPlaylistHeaderView parent and is attached to each load.
 */
package com.galvalia.music.charts.ui.view;

import chartsres.DrawableIds;

import chartsres.LayoutIds;

import chartsres.ViewIds;

import country.ChartCountryNames;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.music.base.ui.view.AbsPlaylistHeaderView;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

public class ChartsHeaderView extends AbsPlaylistHeaderView {
    private ImageView mSnapshotIV;
    private TextView mNameTV;
    private TextView mUpdateTimeTV;

    public ChartsHeaderView(Context context) {
        this(context, null);
    }

    public ChartsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.chartsHeader, this);
        bindView(this);
    }

    private void bindView(View view) {
        mSnapshotIV = view.findViewById(ViewIds.snapshotIV);
        mNameTV = view.findViewById(ViewIds.nameTV);
        mUpdateTimeTV = view.findViewById(ViewIds.updateTimeTV);
    }

    private void updateCover(String url) {
        if (TextUtils.isEmpty(url) || !ThreadUtils.isNetworkAvailable(getContext())) {
            return;
        }

        int coverSize = ThreadUtils.getCoverSize(getContext());

        // The load uses the app-wide Framework context rather than this view's context. It caches
        // only the original downloaded data on disk, shows a placeholder while loading and resizes
        // to the square coverSize.
        Glide.with(Framework.getContext())
                .load(url)
                .placeholder(DrawableIds.coverPlaceholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(coverSize).listener(mRequestListener)
                .into(mSnapshotIV);
    }

    public void updateInfo(String country, String updateTime) {
        String countryName = ChartCountryNames.getCountryName(country);
        mNameTV.setText(countryName);
        // A null or empty update time is shown as "--", so the field is never left blank.
        updateTime = TextUtils.isEmpty(updateTime) ? "--" : updateTime;
        mUpdateTimeTV.setText(updateTime);
        updateCover(MusicUtils.getCountryImagePath(country));
    }
}
