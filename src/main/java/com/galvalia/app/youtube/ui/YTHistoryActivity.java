/*
 * Shows the watch history as a paged list that loads more as it scrolls. setupList attaches a
 * HistoryAdapter and a scroll listener, then loads the first page. Scrolling past the middle of
 * the list requests the next page, while retry and pull-to-refresh restart from the first page.
 * loadData, the callbacks and dispatchPage share loading, hasMore, nextPage and requestId.
 * requestId tells a callback whether it still belongs to the latest request.
 */
package com.galvalia.app.youtube.ui;

import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;
import app.youtube.list2.HistoryAdapter;

import guide.BaseGuideActivity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;

public class YTHistoryActivity extends BaseGuideActivity {

    private RecyclerView recyclerView;
    private YTStatusView statusView;
    private SwipeRefreshLayout refreshLayout;

    HistoryAdapter adapter;

    /**
     * Cursor from the last page received. Null requests the first page.
     */
    private YTPageData.PageInfo nextPage;
    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Goes up by one for each started request. A callback whose captured id differs drops its
     * result.
     */
    private volatile int requestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.history);
        initViews();

        setTitle(StringRes.historyTitle);
        setupList();

        statusView.setOnRetryListener(() -> reload());
        refreshLayout.setOnRefreshListener(() -> refresh());
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
        statusView = findViewById(ViewIds.statusView);
        refreshLayout = findViewById(ViewIds.refreshLayout);
    }

    private void showLoading() {
        statusView.showLoading();
    }

    private void hideLoading() {
        statusView.dismissLoading();
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HistoryAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads more once the last visible position passes half the item count. With 20
                // items, position 11 triggers a load and position 10 does not.
                if (hasMore && !loading
                        && layoutManager.findLastVisibleItemPosition() > adapter.getItemCount() / 2) {
                    loadData(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        loadData(true);
    }

    private void reload() {
        loadData(true);
    }

    private void refresh() {
        loadData(true);
        // The swipe spinner is cleared at once. Progress then shows through the status view's
        // loading state.
        refreshLayout.setRefreshing(false);
    }

    private void loadData(final boolean refresh) {
        // The reset happens before the busy check below; a refresh is never dropped by it.
        if (refresh) {
            hasMore = true;
            nextPage = null;
            showLoading();
        }

        // Only one page request runs at a time; a refresh replaces any request in flight. The
        // lock makes the check and set atomic.
        final int id;
        synchronized (this) {
            if (loading && !refresh) {
                return;
            }

            loading = true;
            id = ++requestId;
        }

        SLogger.d("Start to load more data");
        YTDataHelper.getHistory(nextPage, new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                // If a refresh started after this request, requestId has moved on, so this stale
                // page is dropped and never mixes into the newer list.
                if (id != requestId) {
                    return;
                }
                dispatchPage((YTPageData) data, refresh);
            }

            @Override
            public void onError(String msg, int code, String errorCode) {
                if (id != requestId) {
                    return;
                }
                // Only a failed refresh shows the error state. A failed next page leaves the list
                // as it is, and clearing loading lets a later scroll try again.
                if (refresh) {
                    ThreadUtils.runOnUiThread(() -> {
                        if (statusView != null) {
                            statusView.showError();
                        }
                    });
                }
                loading = false;
            }
        });
    }

    private void dispatchPage(YTPageData playlist, boolean refresh) {
        // State is updated on the callback thread before posting, so the next scroll sees the new
        // cursor and the cleared flag.
        hasMore = playlist.hasMore();
        loading = false;
        nextPage = playlist.nextPageInfo;

        ThreadUtils.runOnUiThread(() -> {
            showPage(playlist, refresh);
        });
    }

    private void showPage(YTPageData playlist, boolean refresh) {
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        hideLoading();

        // An empty page leaves the list unchanged. Otherwise a refresh replaces the data and a
        // next page appends to it.
        if (!CollectionUtils.isEmpty(playlist.data)) {
            if (refresh) {
                adapter.setData(playlist.data);
            } else {
                adapter.addData(playlist.data);
            }
        }
    }
}
