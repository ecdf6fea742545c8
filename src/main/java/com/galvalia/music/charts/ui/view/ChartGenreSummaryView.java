/*
 * Shows a horizontal row of chart genres with a see-all link that opens ChartsGenreListActivity
 * with the full genre list. attachData shows or hides the view, keeps the list and hands it to
 * GenreListAdapter. showAll then sends that kept list as the data extra. Unlike the other summary
 * views, this one does not use the category argument.
 */
package com.galvalia.music.charts.ui.view;

import res.ViewIds;
import res.LayoutIds;

import app.chart.ui.GenreListAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.charts.model.TChartCategory;
import com.galvalia.music.charts.model.TGenreCategory;
import com.galvalia.music.charts.ui.ChartsGenreListActivity;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartGenreSummaryView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private View mSeeAllTV;
    private GenreListAdapter mAdapter;

    private List<TGenreCategory> mGenreCategoryList;

    public ChartGenreSummaryView(Context context) {
        this(context, null);
    }

    public ChartGenreSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.view_chart_genre_summary, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mAdapter = new GenreListAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ViewIds.genreRecyclerView);
        mSeeAllTV = view.findViewById(ViewIds.seeAllTV);

        mSeeAllTV.setOnClickListener(v -> showAll());
    }

    private void showAll() {
        Intent intent = new Intent(getContext(), ChartsGenreListActivity.class);
        // The raw ArrayList cast selects the Serializable overload of putExtra. The list given to
        // attachData must therefore be an ArrayList at runtime, or the cast throws. Before any
        // non-empty attachData, the extra is null.
        intent.putExtra("data", (ArrayList) mGenreCategoryList);
        getContext().startActivity(intent);
    }

    public void attachData(TChartCategory chartCategory, List<TGenreCategory> items) {
        // A null or empty list hides the view and keeps the previously stored list.
        if (CollectionUtils.isEmpty(items)) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        mGenreCategoryList = items;
        mAdapter.updateGenres(items);
    }
}
