/*
 * Shows a titled vertical list of playlists for one featured category of a channel, previewing the
 * first four. A see-all button swaps in the stored full list and hides itself. updateData sets the
 * stored list, title and preview, and showAll later reuses that stored list.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.LayoutIds2;
import app.resids.ViewIds;
import app.ui.adapter.YTPlaylistAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTChannelDetail;
import com.galvalia.app.youtube.api.model.YTPlaylist;

import java.util.ArrayList;
import java.util.List;

public class YTFeatureCategoryPlaylistView extends LinearLayout {
    private RecyclerView mRecyclerView;
    private YTPlaylistAdapter mAdapter;
    /**
     * Full playlist list from the last updateData call, and the source for showAll.
     */
    private List<YTPlaylist> mAllData;

    private TextView mTitleTV;
    private View mSeeAllBtn;

    public YTFeatureCategoryPlaylistView(Context context) {
        this(context, null);
    }

    public YTFeatureCategoryPlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.featureCategoryPlaylistLayout, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new YTPlaylistAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ViewIds.recyclerView);
        mTitleTV = view.findViewById(ViewIds.titleTV);
        mSeeAllBtn = view.findViewById(ViewIds.seeAllBtn);
        mSeeAllBtn.setOnClickListener(v -> showAll());
    }

    private void showAll() {
        // The stored list itself is handed to the adapter.
        mAdapter.setPlaylists(mAllData);
        mSeeAllBtn.setVisibility(View.GONE);
    }

    public void updateData(YTChannelDetail.FeatureCategory featureCategory) {
        // Both featureCategory and its ytPlaylistList are dereferenced with no check, so callers
        // must pass non-null values.
        mAllData = featureCategory.ytPlaylistList;

        // Example: 7 playlists show 4 with the button visible. 3 playlists show all 3 with the
        // button hidden.
        int maxNum = 4;
        List<YTPlaylist> playlist = new ArrayList<>();
        for (int index = 0; index < Math.min(maxNum, mAllData.size()); ++index) {
            playlist.add(mAllData.get(index));
        }
        mTitleTV.setText(featureCategory.title);
        mAdapter.setPlaylists(playlist);
        mSeeAllBtn.setVisibility(mAllData.size() <= maxNum ? GONE : VISIBLE);
    }
}
