/*
 * Lists the videos of a remote playlist, given as "playlistInfo", with check boxes for marking
 * them for the playlist given as "targetPlaylistInfo". Pages come from
 * YTDataHelper.getPlaylistVideos. fetchPage(true) on create or retry resets paging and shows the
 * loading view, and the scroll listener calls fetchPage(false) for each next page, using
 * nextPageInfo. The request callback updates the volatile paging fields on its own thread and
 * posts showPageResult to the UI thread, which replaces or appends adapter items. Check state is
 * read from and written to the target playlist's PlayListItemsCache, not kept in the adapter's
 * rows.
 */
package com.torlabex.music.ui;

import app.base.ToolbarBaseActivity;
import app.ui.adapter.MusicSelectAdapter;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.model.YTPlaylist;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.music.util.PlayListItemsCache;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class AddVideosThirdPlaylistItemsActivity extends ToolbarBaseActivity {

    private PlayListInfo playlistInfo;
    private PlayListInfo targetPlaylistInfo;

    private RecyclerView recyclerView;
    private MusicStatusView statusView;

    private MusicSelectAdapter adapter;

    /**
     * Paging state is written by the request callback and read on the UI thread, hence volatile. A
     * null nextPageInfo asks for the first page.
     */
    private volatile YTPageData.PageInfo nextPageInfo;
    /**
     * True while a request is in flight. fetchPage sets it inside synchronized(this), and both the
     * success and the error callback clear it.
     */
    private volatile boolean loading = false;
    private volatile boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.AppLayouts.activity_add_videos_third_playlist_items);

        playlistInfo = (PlayListInfo) getIntent().getSerializableExtra("playlistInfo");
        if (playlistInfo == null) {
            finish();
            return;
        }
        // Both extras are required: one names the playlist to fetch, the other the playlist whose
        // cache records the selection.
        targetPlaylistInfo = (PlayListInfo) getIntent().getSerializableExtra("targetPlaylistInfo");
        if (targetPlaylistInfo == null) {
            finish();
            return;
        }

        initViews();
        setTitleText(playlistInfo.name);
        setupAdapter();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page once the last visible position exceeds half the loaded item
                // count, so fetching starts before the end. With 40 items it fires once that
                // position is above 20. The loading flag stops repeat calls while a page is in
                // flight.
                if (hasMore && !loading && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > adapter.getItemCount() / 2) {
                    fetchPage(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
        statusView.setOnRetryListener(this::onRetry);

        fetchPage(true);
    }


    private void initViews() {
        recyclerView = findViewById(res.AppIds.recycler_view);
        statusView = findViewById(res.AppIds.status_view);
    }

    /**
     * Maps each YTItem to the MusicItemInfo the adapter shows and keeps the order; an empty page
     * gives an empty list.
     */
    private List convertItems(List ytItems) {
        List items = new ArrayList();
        for (YTItem info : (List<YTItem>) ytItems) {
            items.add(info.convert2MusicItemInfo());
        }
        return items;
    }

    /**
     * Rebuilds the request model from the stored entry, with thirdPlaylistId carried as browseId.
     */
    private YTPlaylist toYTPlaylist(PlayListInfo info) {
        YTPlaylist playlist = new YTPlaylist();
        playlist.browseId = info.thirdPlaylistId;
        playlist.isAlbum = info.isAlbum;
        playlist.title = info.name;
        playlist.artwork = info.artworkUrl;
        playlist.description = info.description;

        return playlist;
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    private void setupAdapter() {
        // Each check change adds the item to the cache or removes it, and the selection checker
        // asks the cache whether a row is checked. Rows created later by setItems or appendItems
        // therefore show the cached state.
        PlayListItemsCache itemsCache = PlayListItemsCache.getInstance(targetPlaylistInfo);
        adapter = new MusicSelectAdapter(this, new ArrayList<>());
        adapter.setDownloadMode(0);
        adapter.setAltCheckStyle(true);
        adapter.setCheckChangeListener((selected, item) -> {
            if (selected) {
                itemsCache.addItem(item);
            } else {
                itemsCache.removeItem(item);
            }
        });
        adapter.setSelectionChecker((item) -> {
            return itemsCache.containsItem(item);
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void onRetry() {
        fetchPage(true);
    }

    private void showPageResult(boolean refresh, YTPageData pageData) {
        // A result can arrive after the screen is gone, and then nothing is touched.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        // A refresh replaces the whole list; any later page is appended after the existing rows.
        if (refresh) {
            adapter.setItems(convertItems(pageData.data));
        } else {
            adapter.appendItems(convertItems(pageData.data));
        }
        hideLoading();
    }

    private void fetchPage(final boolean refresh) {
        // A refresh starts paging over: hasMore is set again and nextPageInfo cleared, so the
        // first page is requested.
        if (refresh) {
            hasMore = true;
            nextPageInfo = null;
            showLoading();
        }
        // Check and set happen under one lock, so a scroll event and a retry cannot both start a
        // request.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        SLogger.d("Start to load more data - playlist songs");
        YTDataHelper.getPlaylistVideos(toYTPlaylist(playlistInfo), nextPageInfo, new YTReqListener() {
            public void handlePageData(YTPageData pageData) {
                // The fields are updated on the callback's thread before the UI work is posted, so
                // the next scroll can already see the new nextPageInfo and a cleared loading flag.
                hasMore = pageData.hasMore();
                loading = false;
                nextPageInfo = pageData.nextPageInfo;
                ThreadUtils.runOnUiThread(() -> showPageResult(refresh, pageData));
            }

            @Override
            public void onSuccess(Object result) {
                handlePageData((YTPageData) result);
            }

            @Override
            public void onError(String error, int errorCode, String details) {
                // Clearing the flag lets a later scroll ask for the same page again, since
                // nextPageInfo is unchanged. Only a failed refresh shows the error view with its
                // retry action.
                loading = false;
                if (refresh) {
                    ThreadUtils.runOnUiThread(() -> {
                        showStatusError();
                    });
                }
            }

            private void showStatusError() {
                if (statusView != null) {
                    statusView.showError();
                }
            }
        });
    }

    private void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }
}
