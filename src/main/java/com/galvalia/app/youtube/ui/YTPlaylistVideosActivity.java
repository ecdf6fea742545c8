/*
 * Shows the videos of the playlist passed in the "ytPlaylist" intent extra and loads them page by
 * page through YTDataHelper.getPlaylistVideos. loadVideos starts a request with the saved pageInfo
 * cursor. onPageReceived stores the next cursor and the hasMore flag, then hands the page to
 * applyPage, which fills the adapter on the UI thread and refreshes the header. The scroll
 * listener asks for more pages, and the loadingMore flag keeps at most one request in flight. The
 * options menu can share a link to the playlist.
 */
package com.galvalia.app.youtube.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.model.YTPlaylist;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.galvalia.app.youtube.ui.view.YTPlaylistHeaderView;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.resids.LayoutIds2;
import resids.MenuIds;
import app.resids.ViewIds;
import app.youtube.list2.HistoryAdapter;
import guide.BaseGuideActivity;
import share.ShareDialog;

import java.util.ArrayList;

public class YTPlaylistVideosActivity extends BaseGuideActivity {
    private YTPlaylist playlist;
    HistoryAdapter adapter;
    private boolean loadingMore = false;
    private boolean hasMore = true;
    private YTPageData.PageInfo pageInfo;

    private RecyclerView recyclerView;
    private YTStatusView statusView;
    private YTPlaylistHeaderView headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activityPlaylistVideos);

        bindViews();
        // Without a playlist there is nothing to load, so the screen closes before any view is
        // filled.
        playlist = (YTPlaylist) getIntent().getSerializableExtra("ytPlaylist");
        if (playlist == null) {
            finish();
            return;
        }

        setTitleText(playlist.title);
        getSupportActionBar().setElevation(0f);
        playlist.isSaved = true;
        headerView.update(playlist);

        setupList();

        // Retrying from the status view starts again from the first page, with the cursor cleared.
        statusView.setOnRetryListener(this::retryLoad);
    }

    private void bindViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
        statusView = findViewById(ViewIds.statusView);
        headerView = findViewById(ViewIds.headerView);
    }


    private void hideLoading() {
        statusView.dismissLoading();
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts empty, and the first page replaces its items through setItems.
        adapter = new HistoryAdapter(getContext(), new ArrayList<>());
        adapter.setPlaylist(playlist);
        recyclerView.setAdapter(adapter);

        // The first load starts before the scroll listener is attached, with first=true so the
        // loading view shows.
        loadVideos(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fetch the next page once the list is scrolled past its middle
                if (hasMore && !loadingMore && layoutManager.findLastVisibleItemPosition() > adapter.getItemCount() / 2) {
                    loadVideos(false);
                }
            }
        });
    }

    private void retryLoad() {
        loadVideos(true);
    }

    /**
     * Runs on the UI thread after a response and does nothing once the activity is gone, so a late
     * reply never touches dead views. A first page replaces the list and later pages are appended.
     * An empty or null list leaves the items as they were, even on a first load, but the loading
     * view is still dismissed. The header then gets the whole adapter list, not just the new page.
     */
    private void applyPage(YTPageData data, boolean first) {
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        hideLoading();
        if (!CollectionUtils.isEmpty(data.data)) {
            if (first) {
                adapter.setItems(data.data);
            } else {
                adapter.addItems(data.data);
            }
            headerView.updateItems(adapter.getItems());
        }
    }

    /**
     * first=true resets the cursor and hasMore so the request fetches page one, and it shows the
     * loading view. The synchronized check-and-set of loadingMore lets only one request run. If
     * one is already in flight, the call returns after the reset, and the running request's reply
     * is applied with its own first flag.
     */
    private void loadVideos(boolean first) {
        if (first) {
            hasMore = true;
            pageInfo = null;
            showLoading();
        }

        synchronized (this) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }

        SLogger.d("Start to load more data");
        // A null pageInfo asks for the start of the playlist; later calls pass the cursor saved by
        // onPageReceived.
        YTDataHelper.getPlaylistVideos(playlist, pageInfo, new YTReqListener() {
            @Override
            public void onSuccess(Object response) {
                handlePage((YTPageData) response);
            }

            private void handlePage(YTPageData response) {
                onPageReceived(response, first);
            }

            @Override
            public void onError(String errorMsg, int errorCode, String errorString) {
                // Only a failed first load shows the error and retry view. A failed later page is
                // dropped, and clearing loadingMore lets the next scroll try it again.
                if (first) {
                    ThreadUtils.runOnUiThread(this::showError);
                }
                loadingMore = false;
            }

            private void showError() {
                if (statusView != null) {
                    statusView.showError();
                }
            }
        });
    }

    /**
     * Paging state is saved at once on the callback's thread, so the next scroll continues from
     * nextPageInfo; the list itself is applied on the UI thread.
     */
    private void onPageReceived(YTPageData data, boolean first) {
        hasMore = data.hasMore();
        loadingMore = false;
        pageInfo = data.nextPageInfo;

        ThreadUtils.runOnUiThread(() -> applyPage(data, first));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Reloads from the first page with the playlist from the new intent; an intent without one
        // keeps the current list.
        playlist = (YTPlaylist) getIntent().getSerializableExtra("ytPlaylist");
        if (playlist != null) {
            loadVideos(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.playlistVideos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sharing is hidden for the liked and watch later playlists.
        menu.findItem(ViewIds.actionShare).setVisible(!playlist.isLikedPlaylist() && !playlist.isWatchLaterPlaylist());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item lands here and is reported as handled.
        sharePlaylist();
        return true;
    }

    private void sharePlaylist() {
        // A playlist without an id cannot form a link, so no dialog is shown.
        if (TextUtils.isEmpty(playlist.playlistId)) {
            return;
        }

        // The id goes into the list query parameter of a youtube.com playlist link.
        String shareUrl = String.format("https://youtube.com/playlist?list=%s", playlist.playlistId);
        ShareDialog shareDialog = new ShareDialog(getContext(), shareUrl);
        shareDialog.show();
    }

    private void showLoading() {
        statusView.showLoading();
    }
}
