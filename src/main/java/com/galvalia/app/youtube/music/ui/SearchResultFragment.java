/*
 * Lists search results for the current item's query, one page at a time. loadResults starts a
 * first-page search when reset is true and a next-page search otherwise. Scrolling past the middle
 * of the list asks for the next page, while a new item parse, onResume with a changed query, or a
 * retry asks for a reset. requestSeq, loading, hasMore and nextPage are shared between these
 * callers and the request callbacks. A reset bumps requestSeq so that replies to older requests
 * are dropped, and results reach the adapter on the UI thread, replacing the list on a reset and
 * appending otherwise.
 */
package com.galvalia.app.youtube.music.ui;

import app.player.fragment.AbstractPlayerFragment;

import res.LayoutIds;
import res.ResourceIds;
import res.StringRes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.SearchResult;
import com.galvalia.app.youtube.api.model.YTApiParams;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import player.ParseListenerAdapter;

import search.SearchResultAdapter;

import java.util.ArrayList;

import me.jingbin.library.ByRecyclerView;

public class SearchResultFragment extends AbstractPlayerFragment {

    private ByRecyclerView recyclerView;
    private MusicStatusView statusView;

    private SearchResultAdapter adapter;

    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Cursor for the next page; a reset sets it to null so the request fetches the first page.
     */
    private YTPageData.PageInfo nextPage;
    /**
     * Query of the last request sent, compared in onInit to skip reloading the same query.
     */
    private String lastQuery;
    /**
     * Bumped by each reset; each request captures it and ignores its reply once the value has
     * moved on. It is volatile so callbacks on other threads see the bump.
     */
    private volatile int requestSeq;

    /**
     * Each successful parse resets the results to the current item's query; the listener is added
     * in onViewCreated and removed in onDestroyView.
     */
    private ParseListenerAdapter playStateListener = new ParseListenerAdapter() {
        @Override
        public void onParseSuccess(MusicItemInfo item) {
            super.onParseSuccess(item);
            loadResults(true);
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentSearchResult, container, false);
    }

    @Override
    public void onInit() {
        final MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        if (item != null) {
            // Only a changed query reloads. onResume calls this too, so returning to the screen
            // keeps the existing results.
            if (!item.getQuery().equals(lastQuery)) {
                loadResults(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchResultAdapter(getContext(), new ArrayList<>());
        adapter.setHeaderTitle(getHeaderTitle());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once past the middle of the list
                if (hasMore && !loading) {
                    // Example: with 20 items, a last visible position of 11 passes 20 / 2 = 10 and
                    // requests the next page; the hasMore and loading checks stop repeats.
                    if (layoutManager.findLastVisibleItemPosition() > adapter.getItemCount() / 2) {
                        loadResults(false);
                    }
                }
            }
        });

        statusView.setOnRetryListener(this::reload);
        // Without music library support the empty state shows and loadResults returns at once, so
        // no search runs.
        if (!Framework.getConfig().supportMusicLibrary()) {
            statusView.showEmpty();
        }

        MediaPlayer.getInstance().addParseListener(playStateListener);
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(ResourceIds.recyclerView);
        statusView = root.findViewById(ResourceIds.statusView);
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            // The adapter is detached by hand before the view goes, and the parse listener is then
            // removed so later parses do not touch a destroyed view.
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
        super.onDestroyView();
        MediaPlayer.getInstance().removeParseListener(playStateListener);
    }

    public void loadResults(boolean reset) {
        if (!Framework.getConfig().supportMusicLibrary()) {
            return;
        }
        // Paging state is reset before the request; a reset always starts a new request and
        // supersedes any running one.
        if (reset) {
            requestSeq++;
            showLoading();
            hasMore = true;
            nextPage = null;
        }

        // Only one next-page search runs at a time. The flag is cleared by onError or onPageReceived.
        final int seq;
        synchronized (this) {
            // A reset passes even while a request is in flight; the older reply is then dropped by
            // the sequence check.
            if (loading && !reset) {
                return;
            }
            loading = true;
            seq = requestSeq;
        }
        // Recorded at send time, so onInit skips the same query even before the reply arrives. No
        // current item gives an empty query.
        lastQuery = currentQuery();
        YTDataHelper.search(currentQuery(), YTApiParams.get().getSearchParams(), nextPage, new YTReqListener<YTPageData>() {
            public void handlePage(YTPageData result) {
                // A stale reply returns here without clearing loading; the newer request clears it
                // when it finishes.
                if (seq != requestSeq) {
                    return;
                }
                onPageReceived(result, reset);
            }

            @Override
            public void onError(String message, int errorCode, String reason) {
                if (seq != requestSeq) {
                    return;
                }
                // A failed later page leaves the list as it is; a first-page failure (no results
                // too) clears it and shows the error state.
                if (reset) {
                    ThreadUtils.runOnUiThread(this::showErrorState);
                }
                loading = false;
            }

            @Override
            public void onSuccess(YTPageData ytPageData) {
                handlePage(ytPageData);
            }

            private void showErrorState() {
                if (statusView != null) {
                    // Items are cleared before the error state, so earlier results do not stay
                    // under it.
                    adapter.setItems(new ArrayList<>());
                    statusView.showError();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        onInit();
    }

    private void onPageReceived(YTPageData result, boolean reset) {
        // Paging state is updated on the callback thread before the UI post, so the scroll
        // listener sees the new cursor and flag.
        hasMore = result.hasMore();
        loading = false;
        nextPage = result.nextPageInfo;
        ThreadUtils.runOnUiThread(() -> showResults(result, reset));
    }

    private void showResults(YTPageData result, boolean reset) {
        if (!ThreadUtils.isActivityAlive(getContext()) || recyclerView == null) {
            return;
        }
        hideLoading();
        // Only the first data element is read and cast to SearchResult. Empty data keeps the
        // current list but still dismisses loading.
        if (!CollectionUtils.isEmpty(result.data)) {
            SearchResult resultData = (SearchResult) result.data.get(0);
            if (reset) {
                adapter.setItems(resultData.ytItemList);
            } else {
                adapter.addItems(resultData.ytItemList);
            }
        }
    }

    private void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    private void reload() {
        loadResults(true);
    }

    private String currentQuery() {
        final MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        return item == null ? "" : item.getQuery();
    }

    private String getHeaderTitle() {
        final MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        // Null when nothing plays; otherwise the header string formatted with the track.
        return item == null ? null : getString(StringRes.searchHeaderTitle, item.getTrack());
    }
}
