/*
 * Shows an artist's albums in a two-column grid that does not scroll, with a see-all link that
 * opens the full album screen for the stored artist id. `updateData` hides the section when there
 * are no albums and keeps only the first four when there are more. With four or fewer, it asks
 * `ArtistApi` for the artist's full album list. The response drops albums already shown, appends
 * the rest, and feeds the combined list back into `updateData` on the UI thread. That repeats
 * until the list exceeds four or no new albums arrive.
 */
package com.galvalia.music.base.ui.view;

import app.ui.adapter.AlbumAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.ui.ArtistAlbumActivity;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.AlbumInfo;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import api.ArtistApi;
import app.resources.LayoutIds;
import resources.ViewIds;

public class ArtistAlbumsView extends LinearLayout {
    private static final int SHOW_COUNT = 4;
    private RecyclerView mRecyclerView;
    private View mSeeAllTV;

    private String mThirdArtistId;

    private AlbumAdapter mAdapter;

    public ArtistAlbumsView(Context context) {
        this(context, null);
    }

    public ArtistAlbumsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.artistAlbums, this);
        bindView(this);

        // Vertical scrolling is switched off on the grid itself, so it only lays out its rows.
        GridLayoutManager gridLayoutManager = new VGridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(gridLayoutManager.getSpanCount(), 6));

        List<AlbumInfo> items = new ArrayList<>();
        mAdapter = new AlbumAdapter(getContext(), items);
        mAdapter.setShowSubtitle(false);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View root) {
        mRecyclerView = root.findViewById(ViewIds.recyclerView);
        mSeeAllTV = root.findViewById(ViewIds.seeAllTV);
        mSeeAllTV.setOnClickListener(v -> showAll());
    }

    private void requestAllAlbum(String thirdArtistId) {
        ArtistApi.requestArtistAlbums(thirdArtistId, new TApiListener() {
            @Override
            public void onSuccess(Object data) {
                List<AlbumInfo> albumInfos = (List<AlbumInfo>) data;
                onAlbumsLoaded(albumInfos);
            }

            // Failures are ignored, and the section keeps the albums it already shows.
            @Override
            public void onError(String code, int errorCode, String msg) {
            }

            // Appends the albums not shown yet to the current ones
            private void onAlbumsLoaded(List<AlbumInfo> albumInfos) {
                if (CollectionUtils.isEmpty(albumInfos)) {
                    return;
                }

                // Removes the albums already in the adapter, which relies on `AlbumInfo` equality.
                // This changes the list that came from the response.
                albumInfos.removeAll(mAdapter.getItems());
                if (CollectionUtils.isEmpty(albumInfos)) {
                    return;
                }
                // A new list is built so the adapter's current list is not changed in place before
                // `updateData` replaces it.
                List<AlbumInfo> destItems = new ArrayList<>(mAdapter.getItems());
                destItems.addAll(albumInfos);
                ThreadUtils.runOnUiThread(() -> refreshAlbums(thirdArtistId, destItems));
            }

            private void refreshAlbums(String thirdArtistId, List<AlbumInfo> albums) {
                // The result is dropped if the activity behind this view's context is no longer
                // alive.
                if (ThreadUtils.isActivityAlive(getContext())) {
                    updateData(thirdArtistId, albums);
                }
            }
        });
    }

    private void showAll() {
        Intent intent = new Intent(getContext(), ArtistAlbumActivity.class);
        intent.putExtra("artistId", mThirdArtistId);
        getContext().startActivity(intent);
    }

    /**
     * For example, 2 albums trigger a request. If it returns 6 including those 2, 4 new ones make
     * 6 in total, the next call shows the first 4, and no further request is made. If only 1 new
     * album came back, 3 would be shown and another request sent; that stops once nothing new is
     * returned.
     */
    public void updateData(String thirdId, List<AlbumInfo> albums) {
        mThirdArtistId = thirdId;
        if (CollectionUtils.isEmpty(albums)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (albums.size() > SHOW_COUNT) {
                // `subList` is a view of the caller's list, not a copy.
                albums = albums.subList(0, SHOW_COUNT);
            } else {
                requestAllAlbum(thirdId);
            }
        }

        mAdapter.setItems(albums);
    }
}
