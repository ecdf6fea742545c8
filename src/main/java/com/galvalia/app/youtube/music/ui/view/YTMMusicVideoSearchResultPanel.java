/*
 * Shows paged music-video search results for a query. `search` stores a new query and starts a
 * refresh. `loadData` requests a page using the saved page info, and `onLoadDataSuccess` stores
 * the next page info, then posts a UI update that either replaces or appends items. Scrolling past
 * half of the loaded items asks for the next page. The fields `isLoadingMore`, `hasMore`,
 * `mPageInfo` and `mRequestGeneration` are shared between the scroll listener, `loadData` and the
 * request callbacks.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.LayoutIds;
import res.ResourceIds;
import res.StringRes;

import adapter.SearchResultAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import me.jingbin.library.ByRecyclerView;

/**
 * 音乐视频搜索结果
 */
public class YTMMusicVideoSearchResultPanel extends RelativeLayout {

    private ByRecyclerView mRecyclerView;
    private SearchResultAdapter mAdapter;

    /**
     * Set when a request starts and cleared by its success or error callback; it gates both
     * scroll-triggered loads and `loadData`.
     */
    private boolean isLoadingMore = false;
    private boolean hasMore = true;

    /**
     * Null means the request starts at the first page; a refresh resets it to null.
     */
    private YTPageData.PageInfo mPageInfo;

    private String mCurrentQuery;

    /**
     * Only a refresh increments it. Each request captures the value at start, and callbacks with
     * an older value are dropped.
     */
    private volatile int mRequestGeneration = 0;

    private MusicStatusView musicStatusView;

    public YTMMusicVideoSearchResultPanel(Context context) {
        this(context, null);
    }

    public YTMMusicVideoSearchResultPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.musicVideoSearchResultPanel, this);
        bindView(this);

        initRecyclerView();
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ResourceIds.recyclerView);
        musicStatusView = view.findViewById(ResourceIds.musicStatusView);
    }

    private void dismissLoading() {
        if (musicStatusView != null) {
            musicStatusView.dismissLoading();
        }
    }

    /**
     * A null or empty name gives "" rather than a formatted string.
     */
    private String getSourcePlaylistName(String sourcePlaylist) {
        if (TextUtils.isEmpty(sourcePlaylist)) {
            return "";
        }
        return getContext().getString(StringRes.sourcePlaylistName, sourcePlaylist);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new SearchResultAdapter(getContext(), new ArrayList<>());
        // At construction `mCurrentQuery` is still null, so the label starts as "" until `search`
        // sets it.
        mAdapter.setSourcePlaylistName(getSourcePlaylistName(mCurrentQuery));
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses integer halving: with 20 items, a last visible position of 11 triggers a
                // load but 10 does not. With 21 items the threshold is also 10.
                if (hasMore && !isLoadingMore && layoutManager.findLastVisibleItemPosition() > mAdapter.getItemCount() / 2) {
                    loadData(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        // Retry always does a full refresh from the first page.
        musicStatusView.setOnRetryListener(() -> loadData(true));
    }

    /**
     * Paging state is updated on the callback's thread before the UI work is posted. An empty page
     * only dismisses the loading view.
     */
    private void onLoadDataSuccess(YTPageData<YTItem> pageData, boolean isRefresh) {
        hasMore = pageData.hasMore();
        isLoadingMore = false;
        mPageInfo = pageData.nextPageInfo;

        ThreadUtils.runOnUiThread(() -> {
            // Stops the update if the hosting activity has gone away or the list is missing.
            if (!ThreadUtils.isActivityAlive(getContext())) {
                return;
            }
            if (mRecyclerView == null) {
                return;
            }

            dismissLoading();

            List<YTItem> items = pageData.data;
            if (CollectionUtils.isEmpty(items)) {
                return;
            }
            if (isRefresh) {
                mAdapter.setItems(items);
            } else {
                mAdapter.appendItems(items);
            }
        });
    }

    private void showLoading() {
        if (musicStatusView != null) {
            musicStatusView.showLoading();
        }
    }

    public void loadData(boolean isRefresh) {
        if (isRefresh) {
            // Clearing `mPageInfo` makes this request fetch the first page again.
            showLoading();

            // 重置分页数据。
            hasMore = true;
            mPageInfo = null;
        }
        // Check and set happen under the lock so two page loads cannot both start; a refresh always
        // starts and supersedes older requests.
        final int generation;
        synchronized (this) {
            if (isLoadingMore && !isRefresh) {
                return;
            } else {
                isLoadingMore = true;
                if (isRefresh) {
                    mRequestGeneration++;
                }
            }
            // Page loads reuse the current generation, so they stay valid until the next refresh.
            generation = mRequestGeneration;
        }

        // `mPageInfo` and `mCurrentQuery` are read here, after the lock, at the moment the request
        // is sent.
        YTDataHelper.searchMusicVideos(mCurrentQuery, mPageInfo, new YTReqListener<YTPageData>() {

            @Override
            public void onSuccess(YTPageData data) {
                // For example, refresh A captures generation 1 and refresh B raises it to 2. When
                // A's response arrives, 1 != 2, so it is ignored.
                if (generation != mRequestGeneration) {
                    return;
                }
                handleSuccess(data);
            }

            @Override
            public void onError(String errObj, int errCode, String errMsg) {
                if (generation != mRequestGeneration) {
                    return;
                }
                // Only a refresh (no results too) clears the list and shows the error view. A
                // failed page load just clears the flag, so a later scroll tries again.
                if (isRefresh) {
                    ThreadUtils.runOnUiThread(() -> showError());
                }
                isLoadingMore = false;
            }

            // Empties the list before showing the error, so old results are not left behind the
            // error view.
            private void showError() {
                if (YTMMusicVideoSearchResultPanel.this.musicStatusView != null) {
                    mAdapter.setItems(new ArrayList<>());
                    YTMMusicVideoSearchResultPanel.this.musicStatusView.showError();
                }
            }

            // Passes the captured `isRefresh`, so the response replaces the list for a refresh and
            // appends for a page load.
            public void handleSuccess(YTPageData data) {
                onLoadDataSuccess(data, isRefresh);
            }
        });
    }

    public void search(String query) {
        // Repeating the current query is ignored, so it does not trigger a duplicate refresh. The
        // first call always passes because `mCurrentQuery` starts null.
        if (query.equals(mCurrentQuery)) {
            return;
        }

        mCurrentQuery = query;
        if (mAdapter != null) {
            mAdapter.setSourcePlaylistName(getSourcePlaylistName(query));
        }

        loadData(true);
    }

}
