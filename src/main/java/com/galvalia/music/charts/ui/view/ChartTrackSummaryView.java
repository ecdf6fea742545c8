/*
 * Shows one chart category as a titled vertical list of ranked tracks with a "see all" link. The
 * constructor inflates the layout, binds the views and sets up a vertical layout manager with an
 * adapter that starts empty. attachData then fills the list and title, or hides the view when
 * there are no tracks. It also stores the category, which the see-all click later sends to
 * ChartsSongsActivity under the "chartCategory" extra.
 */
package com.galvalia.music.charts.ui.view;

import chartsres.LayoutIds;

import chartsres.ViewIds;

import app.chart.ui.RankedTrackAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.charts.model.TChartCategory;
import com.galvalia.music.charts.model.TTrackChartInfo;
import com.galvalia.music.charts.ui.ChartsSongsActivity;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartTrackSummaryView extends LinearLayout {
    private TextView mTitleTV;
    private RecyclerView mRecyclerView;
    private View mSeeAllTV;

    private RankedTrackAdapter mAdapter;

    private TChartCategory mTChartCategory;

    public ChartTrackSummaryView(Context context) {
        this(context, null);
    }

    public ChartTrackSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.chartTrackSummary, this);
        bindView(this);

        // Vertical scrolling is switched off, so this embedded list never scrolls on its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mAdapter = new RankedTrackAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View view) {
        mTitleTV = view.findViewById(ViewIds.titleTV);
        mRecyclerView = view.findViewById(ViewIds.trackRecyclerView);
        mSeeAllTV = view.findViewById(ViewIds.seeAllTV);
        // The click reads mTChartCategory only when it fires, so it sends whatever category the
        // last non-empty attachData stored.
        mSeeAllTV.setOnClickListener(view1 -> showAll());
    }

    private void showAll() {
        Intent intent = new Intent(getContext(), ChartsSongsActivity.class);
        intent.putExtra("chartCategory", mTChartCategory);
        getContext().startActivity(intent);
    }

    public void attachData(TChartCategory chartCategory, List<TTrackChartInfo> tracks) {
        // A null or empty list hides the view with GONE and leaves the earlier category, items and
        // title as they were. A later non-empty call shows the view again and replaces all three.
        if (CollectionUtils.isEmpty(tracks)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mTChartCategory = chartCategory;
            mAdapter.updateItems(tracks);
            // The title comes from the category just stored, so the category must be non-null
            // whenever tracks are present.
            mTitleTV.setText(mTChartCategory.getTitle());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passes the window detach on to the adapter's RecyclerView-detach hook for this list.
        if (mAdapter != null) {
            mAdapter.onDetachedFromRecyclerView(mRecyclerView);
        }
    }
}
