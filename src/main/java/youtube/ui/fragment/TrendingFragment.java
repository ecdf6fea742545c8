package youtube.ui.fragment;

import app.base.LazyLoadFragment;
import resids.LayoutIds;
import app.resids.ViewIds;
import app.youtube.list2.YTItemListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.RecyclerBannerAdHelper;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;

import me.jingbin.library.ByRecyclerView;

public class TrendingFragment extends LazyLoadFragment {
    private ByRecyclerView recyclerView;
    private YTStatusView statusView;

    YTItemListAdapter adapter;

    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Incremented under the lock for each request. It is volatile so callbacks on other threads
     * compare their ids against the latest value.
     */
    private volatile int requestId = 0;
    /**
     * Cursor for the next page. A refresh sets it to null, and each loaded page replaces it with
     * nextPageInfo.
     */
    private YTPageData.PageInfo nextPage;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.LIST_NEW_HOT_TAB, container, false);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.recyclerView);
        statusView = view.findViewById(ViewIds.statusView);
    }

    private void hideLoading() {
        statusView.dismissLoading();
        // Also stops the pull-to-refresh indicator, so both the status view and the list's spinner
        // clear when a page lands.
        recyclerView.setRefreshing(false);
    }

    private void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new YTItemListAdapter(getContext(), new ArrayList<>(), 11);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the list is scrolled past its middle
                if (hasMore && !loading && (layoutManager.findLastVisibleItemPosition() > adapter.getItemCount() / 2)) {
                    // With 40 items the threshold is 40 / 2 = 20, so the next page starts once
                    // position 21 or later is the last visible.
                    loadData(false);
                }
            }
        });
        // The first load takes the refresh path, clearing nextPage and showing the loading view.
        loadData(true);
    }

    private void appendItems(YTPageData pageData, boolean reset) {
        // A page that arrives after the fragment has lost its context (a rotation) is dropped.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        // Runs only after the alive check, so the views of a fragment whose context is gone are
        // left alone.
        hideLoading();

        // A null or empty page leaves the adapter as it was, even on a refresh.
        if (!CollectionUtils.isEmpty(pageData.data)) {
            if (reset) {
                adapter.resetItems(pageData.data);
            } else {
                adapter.appendItems(pageData.data);
            }
        }
    }

    private void refreshList() {
        loadData(true);
    }

    private void retryLoad() {
        loadData(true);
    }

    private void loadData(boolean refresh) {
        // A refresh resets paging to the first page and shows the loading view; it is never
        // dropped by the in-flight check.
        if (refresh) {
            hasMore = true;
            nextPage = null;
            showLoading();
        }

        // The check and the set happen under one lock, so two calls cannot both start a request;
        // a refresh replaces the request in flight.
        final int id;
        synchronized (this) {
            if (loading && !refresh) {
                return;
            }
            loading = true;
            // Example: a page request takes id 3, then a pull-to-refresh takes id 4. When the
            // reply for id 3 arrives, 3 != 4, so it is dropped, and only the refresh's result
            // updates the list.
            id = ++requestId;
        }

        SLogger.d("Start to load more data - trending");
        // nextPage is read when the call is made; on a refresh it was already cleared above.
        YTDataHelper.loadTrending(this.nextPage, new YTReqListener<YTPageData>() {
            @Override
            public void onSuccess(YTPageData result) {
                if (id == requestId) {
                    onPageLoaded(result, refresh);
                }
            }

            @Override
            public void onError(String method, int errorCode, String errorMsg) {
                if (id != requestId) {
                    return;
                }
                // Only a failed refresh shows the error view. A failed later page only clears
                // loading, so the next scroll past the middle retries with the same cursor.
                if (refresh) {
                    ThreadUtils.runOnUiThread(() -> {
                        showErrorState();
                    });
                }
                loading = false;
            }

            private void showErrorState() {
                if (statusView != null) {
                    statusView.showError();
                }
            }
        });
    }

    private void onPageLoaded(YTPageData pageData, boolean refresh) {
        hasMore = pageData.hasMore();
        loading = false;
        // Stored before the UI post, so a scroll that triggers during the post already requests
        // the following page.
        nextPage = pageData.nextPageInfo;
        ThreadUtils.runOnUiThread(() -> {
            appendItems(pageData, refresh);
        });
    }

    private void showLoading() {
        statusView.showLoading();
    }

    @Override
    public void onDestroy() {
        // The ad calls run before the superclass callback, and only when the framework config
        // enables ads.
        if (Framework.getConfig().isAdEnabled()) {
            RecyclerBannerAdHelper.destroyAdViews(AdConstants.AdUnit.LIST_YT_TRENDING);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (Framework.getConfig().isAdEnabled()) {
            RecyclerBannerAdHelper.pauseAdViews(AdConstants.AdUnit.LIST_YT_TRENDING);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (Framework.getConfig().isAdEnabled()) {
            RecyclerBannerAdHelper.resumeAdViews(AdConstants.AdUnit.LIST_YT_TRENDING);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initViews();

        // Pull-to-refresh and the error retry both go through loadData(true), so either one
        // replaces any request in flight.
        recyclerView.setOnRefreshListener(() -> {
            refreshList();
        });

        statusView.setOnRetryListener(() -> {
            retryLoad();
        });
    }
}
