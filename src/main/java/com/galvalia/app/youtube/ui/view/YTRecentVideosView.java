/*
 * Shows a horizontally scrolling strip of recent video items, with a see-all control that opens
 * the history screen. The constructor inflates the layout, binds the child views and attaches an
 * adapter with an empty list. The view starts hidden and becomes visible only once updateData
 * receives a non-empty list.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.ui.YTHistoryActivity;
import com.google.android.gms.common.util.CollectionUtils;

import app.youtube.list2.RecentVideosAdapter;

import java.util.ArrayList;
import java.util.List;

public class YTRecentVideosView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private RecentVideosAdapter mAdapter;
    private View mSeeAllVG;

    public YTRecentVideosView(Context context) {
        this(context, null);
    }

    public YTRecentVideosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with this LinearLayout as parent, so the children that bindView looks up live
        // inside this view. bindView must run before mRecyclerView is used below.
        LayoutInflater.from(context).inflate(LayoutIds2.yt_recent_videos_view, this);
        bindView(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new RecentVideosAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        // Stays hidden until updateData is given a non-empty list.
        setVisibility(GONE);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ViewIds.recyclerView);
        mSeeAllVG = view.findViewById(ViewIds.seeAllVG);
        mSeeAllVG.setOnClickListener(v -> showAll());
    }

    private void showAll() {
        Intent intent = new Intent(getContext(), YTHistoryActivity.class);
        getContext().startActivity(intent);
    }

    public void updateData(List<YTItem> items) {
        // A null or empty list hides the whole view and leaves the adapter's previous data in
        // place.
        if (CollectionUtils.isEmpty(items)) {
            setVisibility(GONE);
            return;
        }

        mAdapter.setData(items);
        setVisibility(VISIBLE);
    }
}
