/*
 * Shows up to four of an artist's top songs in a vertical list that does not scroll, with a title
 * and a see-all link. `updateData` stores the artist and attaches a new, empty `SongAdapter` on
 * every call. It hides the section when there are no songs. It shows see-all and trims the list to
 * four when there are more, and it hides see-all otherwise. See-all builds a `top_song` playlist
 * record from the stored artist and opens its detail screen. On window detach, the current adapter
 * is told it left the list.
 */
package com.galvalia.music.base.ui.view;

import app.ui.adapter.SongAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.MusicNavigator;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.model.TSongInfo;

import java.util.ArrayList;
import java.util.List;

import app.resources.LayoutIds;
import resources.ViewIds;
import app.resources.StringIds;

public class ArtistTopSongsView extends LinearLayout {
    private static final int SHOW_COUNT = 4;
    private RecyclerView mRecyclerView;
    private View mSeeAllTV;
    private TextView mTitleTV;

    private SongAdapter mAdapter;
    private ArtistInfo mArtistInfo;

    public ArtistTopSongsView(Context context) {
        this(context, null);
    }

    public ArtistTopSongsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.artistTopSongs, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void bindView(View root) {
        mRecyclerView = root.findViewById(ViewIds.recyclerView);
        mSeeAllTV = root.findViewById(ViewIds.seeAllTV);
        mTitleTV = root.findViewById(ViewIds.titleTV);
        mSeeAllTV.setOnClickListener(v -> showAll());
    }

    private TPlaylistInfo convert2Playlist(ArtistInfo item) {
        TPlaylistInfo info = new TPlaylistInfo();
        // The source comes from the id prefix: "sp_123" gives "spotify", and any other id gives
        // "apple".
        info.source = item.thirdArtistId.startsWith("sp_") ? "spotify": "apple";
        info.playlistType = "top_song";
        info.name = getContext().getString(StringIds.topSongs);
        info.thirdId = item.thirdArtistId;
        info.artworkUrl = item.avatarUrl;

        return info;
    }

    private void showAll() {
        MusicNavigator.startPlaylistDetailFromInfo(getContext(), convert2Playlist(mArtistInfo));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mAdapter != null) {
            // Forwards the window detach to the adapter as a detach from the recycler view. It is
            // skipped when `updateData` has never run.
            mAdapter.onDetachedFromRecyclerView(mRecyclerView);
        }
    }

    public void setTitle(String title) {
        mTitleTV.setText(title);
    }

    public void updateData(ArtistInfo artistInfo, List<TSongInfo> songs) {
        mArtistInfo = artistInfo;
        // A new adapter replaces any earlier one on each call, so stale songs never remain.
        mAdapter = new SongAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        // For an empty list, see-all keeps its previous visibility, and the adapter still receives
        // the empty or null list.
        if (CollectionUtils.isEmpty(songs)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (songs.size() > SHOW_COUNT) {
                // See-all is visible only while the list has more songs than are shown.
                mSeeAllTV.setVisibility(View.VISIBLE);
                songs = songs.subList(0, SHOW_COUNT);
            } else {
                mSeeAllTV.setVisibility(View.GONE);
            }
        }
        mAdapter.setSongs(songs);
    }
}
