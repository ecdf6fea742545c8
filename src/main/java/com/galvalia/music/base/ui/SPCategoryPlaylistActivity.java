/*
 * Shows the playlists of the TCategory passed in the "tCategory" extra in a two-column grid, and
 * closes at once if the extra is missing. A category that already carries contentItemList is shown
 * as is, minus playlists from the excluded source, and never pages. Otherwise pages of 20 are
 * fetched from CoverFetcher starting at offset, and the scroll listener asks for the next page
 * once the last visible item passes the middle of the list. The loading flag lets one request run
 * at a time, offset grows by each page's size, and hasMore comes from the last page received.
 */
package com.galvalia.music.base.ui;

import api.CoverFetcher;

import app.ui.adapter.PlaylistAdapter3;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.TCategory;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.VGridLayoutManager;

import model.PlaylistPage;

import java.util.ArrayList;
import java.util.List;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import resources.ViewIds;
import config.ThirdPartyIds;

public class SPCategoryPlaylistActivity extends ToolbarBaseActivity {
    private RecyclerView playlistView;
    private TCategory category;
    private PlaylistAdapter3 playlistAdapter;
    private MusicStatusView statusView;
    /**
     * Number of playlists received so far; it is the start position of the next request.
     */
    private int offset = 0;
    private boolean loading = false;
    /**
     * Stays false on the preloaded path, so no further page is ever requested there.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.categoryPlaylist);
        category = (TCategory) getIntent().getSerializableExtra("tCategory");
        if (category == null) {
            finish();
            return;
        }
        initViews();
        setTitleText(category.title);

        GridLayoutManager playlistLayoutManager = new VGridLayoutManager(getContext(), 2);
        playlistView.setLayoutManager(playlistLayoutManager);
        playlistView.addItemDecoration(new GridSpacingItemDecoration(playlistLayoutManager.getSpanCount(), 8));
        playlistAdapter = new PlaylistAdapter3(getContext(), new ArrayList<>());
        playlistView.setAdapter(playlistAdapter);

        if (!CollectionUtils.isEmpty(category.contentItemList)) {
            List<TPlaylistInfo> itemList = new ArrayList<>();
            for (TPlaylistInfo playlist : category.contentItemList) {
                // Playlists whose thirdId equals the excluded source are left out of the grid.
                if (ThirdPartyIds.excludedSource.equals(playlist.thirdId)) {
                    continue;
                }
                // Each kept playlist gets its song count set to 0 before it is handed to the
                // adapter.
                playlist.numOfSongs = 0;
                itemList.add(playlist);
            }
            playlistAdapter.setPlaylists(itemList);
            hasMore = false;
            // Returning here also skips the retry listener set at the end, so only the paged path
            // can retry.
            return;
        } else {
            playlistView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (hasMore && !loading) {
                        int lastVisiblePosition = playlistLayoutManager.findLastVisibleItemPosition();
                        // Example: with 20 playlists loaded, half is 10, so the next page is
                        // requested once the last visible position reaches 11.
                        if (lastVisiblePosition > playlistAdapter.getItemCount() / 2) {
                            loadPage(false);
                        }
                    }
                }
            });
            // The first page replaces the list and shows the loading state; later pages only
            // append.
            loadPage(true);
        }

        statusView.setOnRetryListener(this::reloadFromStart);
    }

    private void initViews() {
        playlistView = findViewById(ViewIds.recycler_view);
        statusView = findViewById(ViewIds.status_view);
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    private void reloadFromStart() {
        loadPage(true);
    }

    /**
     * fromStart resets offset and hasMore. The lock lets only one request run; loading is cleared
     * in handlePageResult or when the request fails.
     */
    private void loadPage(boolean fromStart) {
        if (fromStart) {
            showLoading();
            offset = 0;
            hasMore = true;
        }
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }

        CoverFetcher.fetchCategoryPage(category, offset, 20, new TApiListener<PlaylistPage>() {
            @Override
            public void onSuccess(PlaylistPage data) {
                ThreadUtils.runOnUiThread(() -> handlePageResult(data, fromStart));
            }

            @Override
            public void onError(String url, int statusCode, String error) {
                // Cleared here so the next scroll can try again; only a failed first page shows
                // the error view with its retry.
                loading = false;
                if (fromStart) {
                    ThreadUtils.runOnUiThread(() -> showLoadError());
                }
            }
        });
    }

    private void showLoadError() {
        if (statusView != null) {
            statusView.showError();
        }
    }

    private void handlePageResult(PlaylistPage data, boolean fromStart) {
        this.hasMore = data.hasMore();
        loading = false;
        // Offset advances by the page size, so after two pages of 20 it is 40; an empty page
        // leaves offset and the list as they are but still hides the loading view.
        if (!CollectionUtils.isEmpty(data.items)) {
            offset += data.items.size();
        }

        if(!CollectionUtils.isEmpty(data.items)) {
            // A first page replaces the adapter's list, which makes a retry start over; later
            // pages are appended.
            if (fromStart) {
                playlistAdapter.setPlaylists(data.items);
            } else {
                playlistAdapter.addPlaylists(data.items);
            }
        }
        hideLoading();
    }

    private void showLoading() {
        statusView.showLoading();
    }
}
