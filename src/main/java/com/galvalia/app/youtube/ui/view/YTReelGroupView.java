/*
 * Shows a horizontal strip of reel anchors with a view-all control. updateData fills the adapter
 * and shows the strip, or hides the strip for a null or empty list. The view-all control opens the
 * reel web-view screen and passes the adapter's first anchor as the "anchor" extra.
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

import com.galvalia.app.youtube.api.model.YTReelAnchor;
import com.galvalia.app.youtube.ui.YTReelWebViewActivity;
import com.google.android.gms.common.util.CollectionUtils;

import app.youtube.list2.ReelGroupAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YTReelGroupView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private ReelGroupAdapter mAdapter;
    private View mViewAllTV;

    public YTReelGroupView(Context context) {
        this(context, null);
    }

    public YTReelGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.yt_reel_group_view, this, true);
        bindView(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new ReelGroupAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ViewIds.recyclerView);
        mViewAllTV = view.findViewById(ViewIds.viewAllTV);
        mViewAllTV.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), YTReelWebViewActivity.class);
            // Takes the first item of the adapter's data and casts it to Serializable for the
            // extra. This relies on updateData having supplied at least one anchor and on
            // YTReelAnchor instances being serializable.
            intent.putExtra("anchor", (Serializable) mAdapter.getData().get(0));
            getContext().startActivity(intent);
        });
    }

    public void updateData(List<YTReelAnchor> list) {
        // Hiding on empty input keeps the previous adapter contents, which the view-all handler
        // can still read.
        if (CollectionUtils.isEmpty(list)) {
            setVisibility(GONE);
            return;
        }
        mAdapter.setData(list);
        setVisibility(VISIBLE);
    }
}
