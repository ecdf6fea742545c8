/*
 * Header for an artist chart that features the first artist of the list: its name and avatar, plus
 * title, order and tip texts chosen by chart type. updateInfo fills everything and keeps the top
 * artist. A later avatar click converts that artist and opens artist detail through
 * MusicNavigator. The avatar loads through Glide at a size derived from the screen width.
 */
package com.galvalia.music.charts.ui.view;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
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
import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.charts.model.TArtistChartInfo;
import com.bumptech.glide.Glide;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class ChartArtistHeaderView extends AbsPlaylistHeaderView {

    private ImageView mCoverIV;
    private TextView mNameTV;
    private TextView mTitleTV;
    private TextView mOrderTV;
    private TextView mTipTV;

    /**
     * Set by updateInfo and read by the cover click, so it is null until updateInfo has run.
     */
    private TArtistChartInfo mTopArtistInfo;

    public ChartArtistHeaderView(Context context) {
        this(context, null);
    }

    public ChartArtistHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.view_chart_artist_header, this);
        bindView(this);
    }

    private void bindView(View view) {
        mCoverIV = view.findViewById(ViewIds.coverIV);
        mNameTV = view.findViewById(ViewIds.nameTV);
        mTitleTV = view.findViewById(ViewIds.titleTV);
        mOrderTV = view.findViewById(ViewIds.orderTV);
        mTipTV = view.findViewById(ViewIds.tipTV);

        mCoverIV.setOnClickListener(v -> onCoverIVClicked());
    }

    private void onCoverIVClicked() {
        MusicNavigator.startArtistDetail(getContext(), mTopArtistInfo.convert2ArtistInfo());
    }

    private void updateCover(String artworkUrl) {
        if (TextUtils.isEmpty(artworkUrl) || !ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        // The override size is the screen width divided by 3dp in pixels. For example, a 1080px
        // screen at density 3 gives 9, so the request is 120px.
        int cornor = (int) DensityUtils.dp2px(3.0f);
        Glide.with(Framework.getContext())
                .load(artworkUrl)
                .placeholder(DrawableIds.ic_avatar)
                .override(ThreadUtils.getScreenWidth(getContext()) / cornor)
                .listener(mRequestListener)
                .into(mCoverIV);
    }

    public void updateInfo(String chartType, String countryCode, List<TArtistChartInfo> artistList) {
        // artistList must hold at least one entry, since get(0) throws on an empty list.
        TArtistChartInfo topArtistInfo = artistList.get(0);
        mTopArtistInfo = topArtistInfo;
        mNameTV.setText(topArtistInfo.artistName);

        // Only "artist" and "artist_daily" set the title, order and tip texts. Any other chart
        // type leaves them as they were and updates only the name and cover.
        if ("artist".equals(chartType)) {
            String fromText = getContext().getString(StringIds.artist_chart_title,
                    ChartCountryNames.getCountryName(countryCode));
            mTitleTV.setText(fromText);
            // The order line fills chart_order_format with the prefix and a fixed period string.
            // The daily branch below puts the first artist's formatted updateTime in that second
            // slot instead.
            String topXTrending = getContext().getString(StringIds.chart_order_format,
                    getContext().getString(StringIds.chart_order_prefix),
                    getContext().getString(StringIds.chart_order_period));
            mOrderTV.setText(topXTrending);
            mTipTV.setText(StringIds.artist_chart_tip);
        }

        if ("artist_daily".equals(chartType)) {
            String fromChartDate = getContext().getString(StringIds.daily_chart_title_format,
                    getContext().getString(StringIds.daily_chart_name),
                    ChartCountryNames.getCountryName(countryCode));
            mTitleTV.setText(fromChartDate);
            String topXTrending = getContext().getString(StringIds.chart_order_format,
                    getContext().getString(StringIds.chart_order_prefix),
                    MusicUtils.formatDate(artistList.get(0).updateTime));
            mOrderTV.setText(topXTrending);
            mTipTV.setText(StringIds.daily_artist_chart_tip);
        }

        // The cover loads last and is skipped if the top artist has no artwork URL.
        updateCover(topArtistInfo.artworkUrl);
    }
}
