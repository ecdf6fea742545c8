/*
 * Header for a song chart screen: title, country, update date, like count and cover, with play,
 * download, more and library actions over the chart's tracks. attach stores the category,
 * onLoadSongsCompleted stores the loaded tracks and fills the date and like count, and switchLocal
 * sets the country and cover. The action handlers convert the stored tracks to MusicItemInfo on
 * each tap and read the category's isMusicVideo flag, so they need both attach and a completed
 * load. Library state comes from a music-database query run in a background task.
 */
package com.galvalia.music.charts.ui.view;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import dialog.ChartSongsMenuDialog;

import country.ChartCountryNames;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.music.base.ui.BatchSelectSongActivity;
import com.galvalia.music.base.ui.view.AbsPlaylistHeaderView;
import com.galvalia.music.base.ui.view.LibrarySongView;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.TChartCategory;
import com.galvalia.music.charts.model.TTrackChartInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.dalmelia.lib.uitls.SelectionBuilder;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChartSongsHeaderView extends AbsPlaylistHeaderView {

    private View mPlayIV;
    private LibrarySongView librarySongView;
    private View actionVG;
    private ImageView mSnapshotIV;
    private TextView mNameTV;
    private TextView mUpdateTimeTV;
    private TextView mLikeCountTV;
    private TextView mCountryNameTV;
    private View mDownloadIV;
    private View mMoreIV;

    private TChartCategory mTChartCategory;
    private ChartsDataInfo<TTrackChartInfo> mChartsDataInfo;

    private String mArtworkUrl;

    public ChartSongsHeaderView(Context context) {
        this(context, null);
    }

    public ChartSongsHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.view_chart_songs_header, this);
        bindView(this);

        // Download is enabled only when the config supports YouTube download and YTMApiParams
        // reports availability. The library action group is hidden when the config has no music
        // library support.
        mDownloadIV.setEnabled(Framework.getConfig().isYTBDownloadSupport() && YTMApiParams.get().isAvailable());
        actionVG.setVisibility(Framework.getConfig().supportMusicLibrary() ? VISIBLE : GONE);
    }

    private void bindView(View view) {
        mSnapshotIV = view.findViewById(ViewIds.snapshotIV);
        mNameTV = view.findViewById(ViewIds.nameTV);
        mUpdateTimeTV = view.findViewById(ViewIds.updateTV);
        mLikeCountTV = view.findViewById(ViewIds.likeCountIV);
        mCountryNameTV = view.findViewById(ViewIds.countryNameTV);
        mDownloadIV = view.findViewById(ViewIds.downloadIV);
        librarySongView = view.findViewById(ViewIds.addIV);
        actionVG = view.findViewById(ViewIds.actionVG);
        mMoreIV = view.findViewById(ViewIds.moreIV);
        mPlayIV = view.findViewById(ViewIds.playBtn);

        mDownloadIV.setOnClickListener(v -> onDownloadClicked());
        mMoreIV.setOnClickListener(v -> onMoreItemClicked());
        mPlayIV.setOnClickListener(v -> onPlayItemClicked());
    }

    /**
     * Builds a new list in the same order, with one MusicItemInfo per chart entry, each time an
     * action needs it.
     */
    private List<MusicItemInfo> convert(List<TTrackChartInfo> items) {
        List<MusicItemInfo> ret = new ArrayList<>();
        for (TTrackChartInfo chartInfo : items) {
            ret.add(chartInfo.convert2MusicItemInfo());
        }
        return ret;
    }

    private void onDownloadClicked() {
        // Nothing happens before a load completes or when the loaded chart has no items.
        if (mChartsDataInfo == null || CollectionUtils.isEmpty(mChartsDataInfo.items)) {
            return;
        }

        List<MusicItemInfo> result = new ArrayList<>();
        List<MusicItemInfo> items = convert(mChartsDataInfo.items);
        // Entries whose isLocalFile is true are dropped. For example, ten chart tracks with three
        // local ones pass seven on to batch selection.
        for (MusicItemInfo item : items) {
            if (!item.isLocalFile()) {
                result.add(item);
            }
        }
        // The list travels through ObjectCache under the batchSelectData key rather than in the
        // intent. The activity gets the category's video flag and targetAction 1.
        ObjectCache.putCachedObject("batchSelectData", result);
        Intent intent = new Intent(getContext(), BatchSelectSongActivity.class);
        intent.putExtra("includeVideo", mTChartCategory.isMusicVideo);
        intent.putExtra("targetAction", 1);
        getContext().startActivity(intent);
    }

    private void onMoreItemClicked() {
        // Menu and play both do nothing until onLoadSongsCompleted has stored data, and both read
        // mTChartCategory, which attach must have set.
        if (mChartsDataInfo != null) {
            new ChartSongsMenuDialog(getContext(),
                    mTChartCategory,
                    convert(mChartsDataInfo.items)).show();
        }
    }

    private void onPlayItemClicked() {
        if (mChartsDataInfo != null) {
            Bundle bundle = new Bundle();
            // isVideoMode carries the category's music-video flag to playback, which starts from
            // the list's first track under the category title.
            bundle.putBoolean("isVideoMode", mTChartCategory.isMusicVideo);
            MusicPlayHelper.playListFromFirstWithBundle(getContext(), mTChartCategory.getTitle(),
                    convert(mChartsDataInfo.items), bundle);
        }
    }

    private void updateCover(String artworkUrl) {
        if (TextUtils.isEmpty(artworkUrl) || !ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        // The URL is stored only once the checks pass, so getArtworkUrl returns the last cover
        // actually requested.
        mArtworkUrl = artworkUrl;
        Glide.with(Framework.getContext())
                .load(artworkUrl)
                .placeholder(DrawableIds.ic_songs_cover)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(mRequestListener)
                .into(mSnapshotIV);

        // The snapshot's aspect ratio is set to 2.5 to 1 after the load is started.
        DensityUtils.setAspectRatio(mSnapshotIV, 2.5f, 1.0f);
    }

    private void updateLibraryStatus() {
        TaskExecutor.execute(() -> {
            // Track names are collected into a set, so repeated names become one parameter in the
            // IN selection on the track column.
            Set<String> paramsSet = new HashSet<>();
            for (TTrackChartInfo chartInfo : mChartsDataInfo.items) {
                paramsSet.add(chartInfo.trackName);
            }
            Pair<String, String[]> selectPair = SelectionBuilder.buildInSelection("track", new ArrayList<>(paramsSet));
            List<MusicItemInfo> items = MusicDbHelper.getMusicItems(getContext(), selectPair.first, selectPair.second);
            // The database query runs inside the TaskExecutor task, and the result is posted
            // through runOnUiThread before librarySongView is touched.
            ThreadUtils.runOnUiThread(() -> {
                librarySongView.updateData(items);
            });
        }, true);
    }

    public void attach(TChartCategory chartCategory) {
        mTChartCategory = chartCategory;
        mNameTV.setText(chartCategory.getTitle());
    }

    @Override
    public String getArtworkUrl() {
        return mArtworkUrl;
    }

    @Override
    protected void onLibraryChanged() {
        updateLibraryStatus();
    }

    public void onLoadSongsCompleted(String chartType, ChartsDataInfo<TTrackChartInfo> dataInfo) {
        mChartsDataInfo = dataInfo;
        // The count uses the default locale's grouping; for example, 12345 becomes 12,345 in an
        // English locale. The view is hidden when the count is zero or less.
        String likeCountString = NumberFormat.getNumberInstance().format(dataInfo.likeCount);
        mLikeCountTV.setText(likeCountString);
        mLikeCountTV.setVisibility(dataInfo.likeCount > 0 ? VISIBLE : GONE);
        // A null or empty chartDate leaves the previous update text unchanged.
        if (!TextUtils.isEmpty(dataInfo.chartDate)) {
            mUpdateTimeTV.setText(MusicUtils.formatDate(dataInfo.chartDate));
        }

        updateLibraryStatus();
    }

    public void switchLocal(String countryCode) {
        String countryName = ChartCountryNames.getCountryTitle(countryCode);
        mCountryNameTV.setText(countryName);
        updateCover(MusicUtils.getCountryImagePath(countryCode));
    }
}
