/*
 * Shows the music-video part of a chart as a horizontal strip with a "see all" link. The
 * constructor creates an empty adapter, tags it with the music-video source-name string and gives
 * it a horizontal layout manager. attachData either fills the strip or hides it. The category
 * stored there is what the see-all click sends to ChartsSongsActivity. Unlike the track summary,
 * this view has no title and keeps the list's own scrolling.
 */
package com.galvalia.music.charts.ui.view;

import chartsres.ViewIds;
import chartsres.LayoutIds;
import chartsres.StringIds;

import app.chart.ui.ChartTrackAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.charts.model.TChartCategory;
import com.galvalia.music.charts.model.TTrackChartInfo;
import com.galvalia.music.charts.ui.ChartsSongsActivity;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartsMusicVideoSummaryView extends LinearLayout {
    private RecyclerView mRecyclerView;
    private View mSeeAllTV;

    private ChartTrackAdapter mAdapter;

    private TChartCategory mChartCategory;

    public ChartsMusicVideoSummaryView(Context context) {
        this(context, null);
    }

    public ChartsMusicVideoSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.chartsMusicVideoSummary, this);
        bindView(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mAdapter = new ChartTrackAdapter(getContext(), new ArrayList<>());
        // The source name is set once, at construction, before any items arrive.
        mAdapter.setSourceName(context.getString(StringIds.musicVideoSource));
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ViewIds.videoRecyclerView);
        mSeeAllTV = view.findViewById(ViewIds.seeAllTV);
        mSeeAllTV.setOnClickListener(view1 -> showAll());
    }

    private void showAll() {
        Intent intent = new Intent(getContext(), ChartsSongsActivity.class);
        // mChartCategory stays null until attachData has received a non-empty list.
        intent.putExtra("chartCategory", mChartCategory);
        getContext().startActivity(intent);
    }

    public void attachData(TChartCategory chartCategory, List<TTrackChartInfo> tracks) {
        // A null or empty list hides the whole strip. A later non-empty call shows it again and
        // replaces both the items and the category.
        if (CollectionUtils.isEmpty(tracks)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mChartCategory = chartCategory;
            mAdapter.setItems(tracks);
        }
    }
}
