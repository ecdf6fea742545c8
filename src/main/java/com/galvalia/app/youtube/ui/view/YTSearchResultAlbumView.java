/*
 * Combines a horizontal strip of playlist results with an embedded featured-channel card.
 * updateData shows the section only when the playlist list is non-empty; otherwise it hides the
 * whole section and leaves the card untouched.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTPlaylist;
import com.galvalia.app.youtube.api.model.YTSearchFeatureChannel;
import com.google.android.gms.common.util.CollectionUtils;

import app.youtube.list2.PlaylistResultAdapter;

import java.util.ArrayList;
import java.util.List;

public class YTSearchResultAlbumView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private PlaylistResultAdapter mAdapter;
    private YTSearchFeatureChannelView mSearchFeatureChannelView;

    public YTSearchResultAlbumView(Context context) {
        this(context, null);
    }

    public YTSearchResultAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.yt_search_result_album_view, this, true);
        bindView(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new PlaylistResultAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        // Starts hidden, so nothing shows until updateData receives playlists.
        setVisibility(GONE);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ViewIds.recyclerView);
        mSearchFeatureChannelView = view.findViewById(ViewIds.searchFeatureChannelView);
    }

    public void updateData(List<YTPlaylist> list, YTSearchFeatureChannel channel) {
        // The channel argument is ignored when the list is null or empty.
        if (CollectionUtils.isEmpty(list)) {
            setVisibility(GONE);
            return;
        }
        mAdapter.setData(list);
        setVisibility(VISIBLE);
        // The card is updated after the section is made visible. A null channel, or one without
        // ytChannel, leaves the card in its prior state while the playlists still show; the card
        // stays hidden unless an earlier update filled it.
        mSearchFeatureChannelView.update(channel);
    }
}
