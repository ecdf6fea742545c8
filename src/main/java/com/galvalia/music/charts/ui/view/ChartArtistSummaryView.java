/*
 * Shows a horizontal row of featured chart artists under the category title, with a see-all link
 * that opens ArtistChartActivity. The constructor inflates the layout and attaches
 * FeaturedArtistAdapter with an empty list. attachData later shows or hides the view, stores the
 * category, refreshes the artists and sets the title. showAll passes the stored category as the
 * chartCategory extra.
 */
package com.galvalia.music.charts.ui.view;

import res.ViewIds;
import res.LayoutIds;

import app.chart.ui.FeaturedArtistAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.charts.model.TArtistChartInfo;
import com.galvalia.music.charts.model.TChartCategory;
import com.galvalia.music.charts.ui.ArtistChartActivity;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartArtistSummaryView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private TextView mTitleTV;
    private View mSeeAllTV;
    private FeaturedArtistAdapter mAdapter;

    private TChartCategory mTChartCategory;

    public ChartArtistSummaryView(Context context) {
        this(context, null);
    }

    public ChartArtistSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.view_chart_artist_summary, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation lays the artists out in one sideways row.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mAdapter = new FeaturedArtistAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ViewIds.artistRecyclerView);
        mTitleTV = view.findViewById(ViewIds.titleTV);
        mSeeAllTV = view.findViewById(ViewIds.seeAllTV);

        mSeeAllTV.setOnClickListener(v -> showAll());
    }

    private void showAll() {
        Intent intent = new Intent(getContext(), ArtistChartActivity.class);
        // Before any non-empty attachData call, the category is still null, and that null is what
        // the extra carries.
        intent.putExtra("chartCategory", mTChartCategory);
        getContext().startActivity(intent);
    }

    public void attachData(TChartCategory chartCategory, List<TArtistChartInfo> items) {
        // A null or empty list hides the view and keeps the earlier category, adapter contents and
        // title.
        if (CollectionUtils.isEmpty(items)) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        mTChartCategory = chartCategory;
        mAdapter.updateArtists(items);
        // chartCategory must not be null here, because its title is read once the list check
        // passes.
        mTitleTV.setText(chartCategory.getTitle());
    }
}
