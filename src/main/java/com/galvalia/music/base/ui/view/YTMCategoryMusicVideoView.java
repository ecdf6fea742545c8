/*
 * A horizontal strip of videos with a "see all" button. updateData replaces the adapter's items
 * and shows the button only when there are more than ten. A tap on the button puts the adapter's
 * current list in ObjectCache under "musicVideoItems" and then opens YTMMusicVideosActivity, so
 * the list is in place before that activity is started.
 */
package com.galvalia.music.base.ui.view;

import app.resources.LayoutIds;
import resources.ViewIds;
import app.ui.adapter.VideoAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMCategoryDataGroup;
import com.galvalia.music.base.ui.YTMMusicVideosActivity;
import com.torlabex.whatsapp.sticker.util.ObjectCache;

import java.util.ArrayList;

public class YTMCategoryMusicVideoView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private VideoAdapter mAdapter;
    /**
     * Holds the same view as seeAllBtn; this reference gets the click listener, and seeAllBtn gets
     * its visibility changed.
     */
    private View mSeeAllBtn;
    private View seeAllBtn;

    public YTMCategoryMusicVideoView(Context context) {
        this(context, null);
    }

    public YTMCategoryMusicVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater.from(context).inflate(LayoutIds.layoutCategoryMusicVideo, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts empty; items arrive only through updateData.
        mAdapter = new VideoAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View itemView) {
        mRecyclerView = itemView.findViewById(ViewIds.recyclerView);

        seeAllBtn = itemView.findViewById(ViewIds.seeAllBtn);
        mSeeAllBtn = itemView.findViewById(ViewIds.seeAllBtn);
        mSeeAllBtn.setOnClickListener(v -> onMoreItemClicked());
    }

    private void onMoreItemClicked() {
        // Reads the list back from the adapter, so it is whatever the last updateData call set.
        ObjectCache.putCachedObject("musicVideoItems", mAdapter.getItems());
        Intent intent = new Intent(getContext(), YTMMusicVideosActivity.class);
        getContext().startActivity(intent);
    }

    public void updateData(YTMCategoryDataGroup data) {
        mAdapter.setItems(data.items);
        // With 11 items the button shows; with 10 or fewer it is GONE.
        boolean isSeeAll = data.items.size() > 10;
        seeAllBtn.setVisibility(isSeeAll ? View.VISIBLE : View.GONE);
    }

}
