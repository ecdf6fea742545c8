/*
 * Shows one tab of search results as a paged list with pull-to-refresh. loadFirstPage replaces the
 * list, and loadNextPage appends to it once scrolling passes the middle. Both feed onPageLoaded,
 * which updates the paging state and posts renderPage to the UI thread. The shared requestId tags
 * each request so that responses belonging to a list reloaded since are dropped, and isLoading
 * keeps to one load at a time. Saved results can be restored instead of being fetched again.
 */
package com.galvalia.app.youtube.music.ui;

import res.ResourceIds;
import res.LayoutIds;
import adapter.SearchResultAdapter;
import search.BaseSearchFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMSearchTab;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;

import me.jingbin.library.ByRecyclerView;

public class YTMusicSearchResultFragment extends BaseSearchFragment {

    SearchResultAdapter adapter;
    /**
     * Cursor returned with the last page and handed to searchMore for the page after it; cleared
     * when the first page is reloaded.
     */
    private YTPageData.PageInfo nextPageInfo;
    private boolean isLoading = false;
    private boolean hasMore = true;
    /**
     * Bumped by each first-page load; a callback whose captured id no longer matches belongs to an
     * older list and is ignored. Volatile so that reads in callbacks see the latest value written
     * on any thread.
     */
    private volatile int requestId = 0;

    private ByRecyclerView listView;
    private MusicStatusView statusView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.searchResultFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupList();
        listView.setOnRefreshListener(this::onRefresh);
        statusView.setOnRetryListener(this::onRetry);

        // Saved results are reused only when the stored query is non-empty and equals the host's
        // current query; otherwise, or when no data was saved, the first page is fetched.
        if (savedInstanceState != null) {
            String query = savedInstanceState.getString("query");
            if (!TextUtils.isEmpty(query) && query.equals(queryFromHost())) {
                YTPageData data = (YTPageData) savedInstanceState.getSerializable("data");
                if (data != null) {
                    onPageLoaded(data, true);
                    return;
                }
            }
        }
        loadFirstPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved, together with its paging cursor, so that a restored list
        // can keep paging from where it stopped.
        if (!CollectionUtils.isEmpty(adapter.getData())) {
            YTPageData data = new YTPageData();
            data.data = adapter.getData();
            data.nextPageInfo = nextPageInfo;
            data.extras = null;
            outState.putSerializable("data", data);
        }
    }

    private void bindViews(View view) {
        listView = view.findViewById(ResourceIds.recyclerView);
        statusView = view.findViewById(ResourceIds.statusView);
    }

    @Override
    public void reload() {
        // Before onViewCreated has run there is no adapter or list, so a reload request at that
        // point does nothing.
        if (adapter != null) {
            loadFirstPage();
        }
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
            listView.setRefreshing(false);
        }
    }

    private String getSearchParams() {
        // The search tab argument is optional; without it, the request goes out with null params.
        YTMSearchTab tab = (YTMSearchTab) getArguments().getSerializable("searchTab");
        return tab == null ? null : tab.searchParams;
    }

    private YTMItem.YTMItemType getSearchType() {
        return (YTMItem.YTMItemType) getArguments().getSerializable("searchType");
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        adapter = new SearchResultAdapter(getContext(), new ArrayList<>());
        adapter.setSearchMode(true);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once past the middle of the list
                if (hasMore && !isLoading && layoutManager.findLastVisibleItemPosition() > adapter.getItemCount() / 2) {
                    // With 20 items, the load starts once the last visible position is above 10,
                    // so position 11 is the first to trigger it; hasMore and isLoading stop
                    // repeated calls while scrolling continues.
                    loadNextPage();
                }
            }
        });
    }

    private void renderPage(YTPageData data, boolean isFirst) {
        // Responses can arrive after the screen has closed; in that case nothing is touched, not
        // even the loading indicator.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }
        hideLoading();
        // An empty page leaves the current list as it is, after the spinner has been hidden.
        if (CollectionUtils.isEmpty(data.data)) {
            return;
        }
        if (isFirst) {
            adapter.setData(data.data);
        } else {
            adapter.addData(data.data);
        }
    }

    private void onRefresh() {
        loadFirstPage();
    }

    private void onRetry() {
        loadFirstPage();
    }

    private void loadFirstPage() {
        // A request in flight is replaced: its response is dropped, as it belongs to the old list.
        hasMore = true;
        // Paging starts over; the next cursor comes from this request's response.
        nextPageInfo = null;

        showLoading();
        final int id;
        synchronized (this) {
            isLoading = true;
            // Incrementing under the lock gives this request a new id, which makes every earlier
            // first-page or next-page callback stale.
            id = ++requestId;
        }
        SLogger.d("Start to load more data - items -" + getSearchType());
        YTMRequest.searchByTab(getSearchType(), queryFromHost(), getSearchParams(), new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                if (id == requestId) {
                    onPage((YTPageData) data);
                }
            }

            public void onPage(YTPageData data) {
                onPageLoaded(data, true);
            }

            @Override
            public void onError(String code, int status, String msg) {
                if (id != requestId) {
                    return;
                }
                // The error view is shown on the UI thread, and isLoading is cleared so that a
                // later load is not blocked.
                ThreadUtils.runOnUiThread(this::showError);
                isLoading = false;
            }

            private void showError() {
                if (statusView != null) {
                    statusView.showError();
                }
            }
        });
    }

    private void loadNextPage() {
        SLogger.d("Start to load more data - items");
        final int id;
        synchronized (this) {
            // Checked and set under the same lock as in loadFirstPage, so only one next-page
            // request starts at a time.
            if (isLoading) {
                return;
            }
            isLoading = true;
            // The id is not incremented: the request shares the current list's id and is dropped
            // if a first-page load starts meanwhile.
            id = requestId;
        }
        YTMRequest.searchMore(getSearchType(), nextPageInfo, new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                if (id == requestId) {
                    onNextPage((YTPageData) data);
                }
            }

            public void onNextPage(YTPageData data) {
                onPageLoaded(data, false);
            }

            @Override
            public void onError(String code, int status, String msg) {
                if (id == requestId) {
                    isLoading = false;
                }
            }
        });
    }

    private void onPageLoaded(YTPageData data, boolean isFirst) {
        // Paging state is set on the calling thread before rendering is posted, so it is already
        // current when the posted render runs.
        hasMore = data.hasMore();
        isLoading = false;
        nextPageInfo = data.nextPageInfo;
        ThreadUtils.runOnUiThread(() -> renderPage(data, isFirst));
    }

    private void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    @Override
    public void onDestroyView() {
        // listView is null if views were never bound; otherwise the adapter is told it has left
        // the list before the view is torn down.
        if (listView != null) {
            adapter.onDetachedFromRecyclerView(listView);
        }
        super.onDestroyView();
    }
}
