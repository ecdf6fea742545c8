/*
 * Shows a vertical list of album chart entries with a see-all link that opens ChartsAlbumsActivity
 * for the current category. The constructor inflates the layout, binds the views and attaches the
 * adapter with an empty list. attachData then shows or hides the whole view and swaps in the
 * albums. The category stored by attachData is what showAll sends, so the link opens the last
 * category that had items.
 */
package com.galvalia.music.charts.ui.view;

import res.LayoutIds;
import res.ViewIds;

import app.chart.ui.AlbumChartAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.charts.model.TAlbumChartInfo;
import com.galvalia.music.charts.model.TChartCategory;
import com.galvalia.music.charts.ui.ChartsAlbumsActivity;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartAlbumSummaryView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private AlbumChartAdapter mAdapter;
    private View mSeeAllTV;

    private TChartCategory mTChartCategory;

    public ChartAlbumSummaryView(Context context) {
        this(context, null);
    }

    public ChartAlbumSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.view_chart_summary_albums, this);
        bindView(this);

        // Vertical scrolling is switched off for this list, so the list itself never scrolls
        // vertically or takes vertical drags.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mAdapter = new AlbumChartAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ViewIds.albumRecyclerView);
        mSeeAllTV = view.findViewById(ViewIds.seeAllTV);

        mSeeAllTV.setOnClickListener(v -> showAll());
    }

    private void showAll() {
        Intent intent = new Intent(getContext(), ChartsAlbumsActivity.class);
        // mTChartCategory stays null until attachData gets a non-empty list, so a tap before that
        // sends a null extra.
        intent.putExtra("chartCategory", mTChartCategory);
        getContext().startActivity(intent);
    }

    public void attachData(TChartCategory chartCategory, List<TAlbumChartInfo> items) {
        // A null or empty list hides the view and returns early, leaving the previous category and
        // adapter rows in place.
        if (CollectionUtils.isEmpty(items)) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        mTChartCategory = chartCategory;
        mAdapter.updateAlbums(items);
    }
}
