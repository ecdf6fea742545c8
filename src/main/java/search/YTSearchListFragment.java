/*
 * Shows search results as a paged vertical list that grows as the user scrolls. requestPage starts
 * a search for the host's query and a listener receives each page. onDataLoaded stores the next
 * page token and hands the items to showResults on the UI thread, where a reset replaces the
 * adapter contents and any other page is appended. The fields loading, hasMore, pageInfo and
 * requestGen are shared by the scroll listener, the request callbacks and reload, and the
 * generation number makes a newer request cause older callbacks to be ignored. When ads are
 * enabled, banner ads for the list unit are preloaded, paused, resumed and destroyed along with
 * the fragment lifecycle.
 */
package search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.app.admob.util.RecyclerBannerAdHelper;
import com.galvalia.app.youtube.api.model.SearchResult;
import com.galvalia.app.youtube.api.model.YTApiParams;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;

import me.jingbin.library.ByRecyclerView;

import app.youtube.list.YtItemAdapter;
import res.LayoutIds;
import p3.StringIds;
import p3.ViewIds;
import toast.ToastUtils;

public class YTSearchListFragment extends BaseSearchFragment {
    private ByRecyclerView recyclerView;
    private ViewGroup loadingView;

    private YtItemAdapter adapter;
    /**
     * These fields are written inside the request callbacks, which post their UI work through
     * ThreadUtils.runOnUiThread, and are read by the scroll listener, hence volatile. loading
     * stays true from the start of a request until its success or error path runs.
     */
    private volatile boolean loading = false;
    private volatile boolean hasMore = true;
    /**
     * Token for the next page: null asks for the first page, and each successful page replaces it.
     */
    private volatile YTPageData.PageInfo pageInfo;
    /**
     * Raised once for each request that is allowed to start; a callback whose captured value no
     * longer matches it drops its result.
     */
    private volatile int requestGen = 0;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup host, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_yt_search_list, host, false);
    }

    @Override
    public boolean isReady() {
        // True only after onViewCreated has bound the list view.
        return recyclerView != null;
    }

    @Override
    public void reload() {
        // A reset request shows the loading view and clears the page token. It always starts a new
        // generation, even while a page is still loading.
        requestPage(queryFromHost(), true);
    }

    private void bindViews(View contentView) {
        recyclerView = contentView.findViewById(ViewIds.recyclerView);
        loadingView = contentView.findViewById(ViewIds.loadingView);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private String buildSearchParams() {
        return YTApiParams.get().getSearchParams();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new YtItemAdapter(getContext(), new ArrayList<>(), 10);
        adapter.setAdInterval(1);
        recyclerView.setAdapter(adapter);
        // Preloading happens only when both the app-wide ad switch and this list's ad unit are
        // enabled.
        if (Framework.getConfig().isAdEnabled()) {
            AdConstants.AdUnit adUnit = AdConstants.AdUnit.LIST_YT_SEARCH;
            if (AdUtil.isAdEnabled(adUnit)) {
                RecyclerBannerAdHelper.preloadAd(getContext(), adUnit, 0, YtItemAdapter.getScreenWidth(), YtItemAdapter.getAdWidth());
            }
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once past the middle of the list
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() > adapter.getItemCount() / 2) {
                    // With 20 items, the next page is requested once position 11 becomes the last
                    // visible one. The loading check keeps repeated scroll events from stacking
                    // requests.
                    requestPage(queryFromHost(), false);
                }
            }
        });
        // The first search starts here only when query is empty.
        if (TextUtils.isEmpty(query)) {
            reload();
        }
    }

    @Override
    public void onPause() {
        if (Framework.getConfig().isAdEnabled()) {
            RecyclerBannerAdHelper.pauseAdViews(AdConstants.AdUnit.LIST_YT_SEARCH);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (Framework.getConfig().isAdEnabled()) {
            RecyclerBannerAdHelper.resumeAdViews(AdConstants.AdUnit.LIST_YT_SEARCH);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (Framework.getConfig().isAdEnabled()) {
            RecyclerBannerAdHelper.destroyAdViews(AdConstants.AdUnit.LIST_YT_SEARCH);
        }
        super.onDestroy();
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * reset clears the token so the request fetches the first page. A reset call is never dropped
     * because a request is in flight; it supersedes that request, whose result is then ignored.
     */
    public void requestPage(String keyword, boolean reset) {
        // Reset state is cleared before the lock, so the new search starts from the first page
        // even while an older request is still running.
        if (reset) {
            showLoading();
            hasMore = true;
            pageInfo = null;
        }
        final int gen;
        synchronized (this) {
            // The check and the increment share one lock, so two scroll events cannot both start a
            // request for the same page. A reset passes even when loading is set.
            if (loading && !reset) return;
            loading = true;
            gen = ++requestGen;
        }
        YTReqListener listener = new YTReqListener() {
            private void showErrorAndHideLoading() {
                ToastUtils.makeText(Framework.getContext(), StringIds.msg_search_failed).show();
                hideLoading();
            }

            public void handleSuccess(YTPageData page) {
                // A newer request has raised requestGen, so this page belongs to a superseded
                // search and is dropped without touching loading.
                if (gen != requestGen) return;
                // An empty page is handled as an error. For a later page this only clears loading
                // and leaves hasMore and pageInfo unchanged, so the next scroll past the midpoint
                // asks for the same page again.
                if (CollectionUtils.isEmpty(page.data)) {
                    onError("", -1, "no data");
                    return;
                }
                onDataLoaded(page, reset);
            }

            @Override
            public void onError(String tag, int errCode, String msg) {
                if (gen != requestGen) return;
                // Only a failed reset shows the toast and hides the loading view; a failed later
                // page shows nothing.
                if (reset) {
                    ThreadUtils.runOnUiThread(() -> {
                        showErrorAndHideLoading();
                    });
                }
                loading = false;
            }

            @Override
            public void onSuccess(Object data) {
                handleSuccess((YTPageData) data);
            }
        };
        // pageInfo is read here after a reset has set it to null, so a reset always fetches the
        // first page.
        YTDataHelper.search(keyword, buildSearchParams(), pageInfo, listener);
    }

    private void onDataLoaded(YTPageData result, boolean reset) {
        // State is updated on the callback's thread before the UI work is posted, so the scroll
        // listener can request the next page before these items appear.
        hasMore = result.hasMore();
        pageInfo = result.nextPageInfo;
        loading = false;
        ThreadUtils.runOnUiThread(() -> {
            showResults(reset, result);
        });
    }

    private void showResults(boolean reset, YTPageData result) {
        // The result is dropped if the activity is gone or the views were never bound.
        if (!ThreadUtils.isActivityAlive(getContext()) || recyclerView == null) {
            return;
        }
        // With ads on, the loading view stays up for 300 ms after a reset before hiding; without
        // ads it hides at once for every page.
        if (reset && Framework.getConfig().isAdEnabled()) {
            ThreadUtils.postDelayed(() -> {
                hideLoadingDelayed();
            }, 300);
        }
        if (!Framework.getConfig().isAdEnabled()) {
            hideLoading();
        }
        if (!CollectionUtils.isEmpty(result.data)) {
            // Only the first element of result.data is read. It is cast to SearchResult, and its
            // item list fills the adapter.
            SearchResult searchResult = (SearchResult) result.data.get(0);
            if (reset) {
                adapter.resetItems(searchResult.ytItemList);
            } else {
                adapter.appendItems(searchResult.ytItemList);
            }
        }
    }

    private void hideLoadingDelayed() {
        hideLoading();
    }
}
