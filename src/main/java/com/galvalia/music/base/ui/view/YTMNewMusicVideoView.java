/*
 * A horizontal strip of new music videos, taken once at construction from the home release that
 * YTStoreHelper holds. Tapping the title opens YTMNewMusicVideoActivity without passing it any
 * data.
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

import com.galvalia.app.youtube.api.model.YTMHomeRelease;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.music.base.ui.YTMNewMusicVideoActivity;

public class YTMNewMusicVideoView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private View mTitleVG;
    private VideoAdapter mAdapter;

    public YTMNewMusicVideoView(Context context) {
        this(context, null);
    }

    public YTMNewMusicVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater.from(context).inflate(LayoutIds.layoutNewMusicVideo, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        YTMHomeRelease homeRelease = YTStoreHelper.getHomeRelease();
        // When there is no home release, no adapter is set and mAdapter stays null. The row's
        // visibility is left unchanged, so it stays on screen but empty.
        if (homeRelease != null) {
            mAdapter = new VideoAdapter(getContext(), homeRelease.videoList);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void bindView(View itemView) {
        mRecyclerView = itemView.findViewById(ViewIds.recyclerView);
        mTitleVG = itemView.findViewById(ViewIds.titleVG);
        mTitleVG.setOnClickListener(v -> onTitleClicked());
    }

    private void onTitleClicked() {
        Intent intent = new Intent(getContext(), YTMNewMusicVideoActivity.class);
        // Starts the activity with a bare Intent; no extras or ObjectCache entry are passed.
        getContext().startActivity(intent);
    }

}
