/*
 * Shows the songs of a remote playlist one page at a time, letting the user check items into a
 * target playlist's PlayListItemsCache. loadData converts the stored PlayListInfo into a
 * YTMPlaylist and asks MusicApiHelper for the page after nextPageInfo. The listener records
 * hasMore and the next page token, then posts showPage to the main thread, which replaces or
 * appends adapter items. Scrolling past half the list requests the next page. A failed first page
 * shows a retry view that reloads from the start.
 */
package com.torlabex.music.ui;

import app.ui.adapter.MusicSelectAdapter;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.galvalia.music.base.util.MusicApiHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.music.util.PlayListItemsCache;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;

import app.base.ToolbarBaseActivity;
import playlist.AppIds;
import playlist.AppLayouts;

public class AddSongsThirdPlaylistItemsActivity extends ToolbarBaseActivity {
    private MusicStatusView statusView;
    private RecyclerView recyclerView;

    private MusicSelectAdapter adapter;
    private PlayListInfo playlistInfo;
    private PlayListInfo targetPlaylistInfo;

    /**
     * Set under the activity's lock before a request and cleared in either listener callback. It
     * is volatile because those callbacks and the scroll listener may read it from different
     * threads.
     */
    private volatile boolean loading = false;
    /**
     * Becomes false only when a received page reports no more data. A reset sets it back to true.
     */
    private volatile boolean hasMore = true;
    /**
     * Token for the following page; null asks for the first page.
     */
    private volatile YTPageData.PageInfo nextPageInfo;

    private void initViews() {
        recyclerView = findViewById(AppIds.playlistList);
        statusView = findViewById(AppIds.statusView);
    }

    /**
     * Copies the stored fields onto the API model. thirdPlaylistId becomes browseId, and
     * description is carried in title.
     */
    private YTMPlaylist toYTMPlaylist(PlayListInfo playListInfo) {
        YTMPlaylist ytmPlaylist = new YTMPlaylist();
        ytmPlaylist.apiSource = playListInfo.getApiSource();
        ytmPlaylist.browseId = playListInfo.thirdPlaylistId;
        ytmPlaylist.isAlbum = playListInfo.isAlbum;
        ytmPlaylist.name = playListInfo.name;
        ytmPlaylist.artwork = playListInfo.artworkUrl;
        ytmPlaylist.title = playListInfo.description;
        return ytmPlaylist;
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    private void setupList() {
        PlayListItemsCache cache = PlayListItemsCache.getInstance(targetPlaylistInfo);

        adapter = new MusicSelectAdapter(this, new ArrayList<>());
        adapter.setAltCheckStyle(true);
        adapter.setCheckChangeListener((checked, item) -> {
            toggleSelection(cache, checked, item);
        });
        adapter.setSelectionChecker(item -> {
            return isItemSelected(cache, item);
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private static void toggleSelection(PlayListItemsCache cache, boolean selected, MusicItemInfo item) {
        if (selected) {
            cache.addItem(item);
        } else {
            cache.removeItem(item);
        }
    }

    private static boolean isItemSelected(PlayListItemsCache cache, MusicItemInfo item) {
        return cache.containsItem(item);
    }

    private void onRetry() {
        loadData(true);
    }

    /**
     * Runs on the main thread. A page that has been received is always shown.
     */
    private void showPage(boolean reset, YTPageData pageData) {
        if (reset) {
            adapter.setItems(pageData.data);
        } else {
            adapter.appendItems(pageData.data);
        }
        hideLoading();
    }

    private void loadData(boolean reset) {
        // A reset clears the paging state and shows loading before the busy check below. If a
        // request is already running, no new one starts.
        if (reset) {
            hasMore = true;
            nextPageInfo = null;
            showLoading();
        }

        // Checking and setting the flag under one lock means two callers cannot both start a
        // request.
        synchronized (AddSongsThirdPlaylistItemsActivity.this) {
            if (loading) {
                return;
            }
            loading = true;
        }

        SLogger.d("Start to load more data - playlist songs");

        MusicApiHelper.loadPlaylistPage(toYTMPlaylist(playlistInfo), nextPageInfo, new YTReqListener() {
            public void onPageLoaded(YTPageData pageData) {
                handlePage(pageData, reset);
            }

            @Override
            public void onError(String apiSource, int code, String msg) {
                // Clearing the flag lets scrolling or retry try again. Only a failed first page
                // shows the error view. A failed later page is silent, and the next scroll past
                // half the list requests it again.
                loading = false;
                if (reset) {
                    ThreadUtils.runOnUiThread(this::showLoadError);
                }
            }

            private void showLoadError() {
                if (statusView != null) {
                    statusView.showError();
                }
            }

            @Override
            public void onSuccess(Object data) {
                // The result is cast to YTPageData and handled the same way as a direct page
                // callback.
                onPageLoaded((YTPageData) data);
            }
        });
    }

    private void handlePage(YTPageData pageData, boolean reset) {
        // Paging state is updated on the callback's thread before showPage is posted. A scroll
        // event that arrives in between already sees the new token and the cleared flag.
        hasMore = pageData.hasMore();
        loading = false;
        nextPageInfo = pageData.nextPageInfo;

        ThreadUtils.runOnUiThread(() -> showPage(reset, pageData));
    }

    private void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.addSongsThirdPlaylistItems);

        playlistInfo = (PlayListInfo) getIntent().getSerializableExtra("playlistInfo");
        if (playlistInfo == null) {
            finish();
            return;
        }
        targetPlaylistInfo = (PlayListInfo) getIntent().getSerializableExtra("targetPlaylistInfo");
        if (targetPlaylistInfo == null) {
            finish();
            return;
        }

        initViews();

        setTitleText(playlistInfo.name);

        setupList();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the user has scrolled past half of the list
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (hasMore && !loading) {
                    // For example, with 20 items the next page loads once the last visible
                    // position exceeds 10, that is, at index 11 or later.
                    if (lastVisiblePosition > adapter.getItemCount() / 2) {
                        loadData(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        // Retry always reloads from the first page.
        statusView.setOnRetryListener(this::onRetry);
        // The first load uses reset so that the loading indicator is shown and paging starts with
        // no token.
        loadData(true);
    }
}
