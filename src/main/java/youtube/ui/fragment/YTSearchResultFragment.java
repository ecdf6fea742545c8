/*
 * Runs a keyword search and shows the results as a paged list with banner ads, a header for a
 * featured channel's playlists, and filter groups passed up to the host activity. requestData
 * starts a new search when reset is true and otherwise fetches the next page. Each request
 * captures requestSeq, and replies from an older sequence are dropped. Paging state is updated on
 * the reply's thread, while the list, header and ad row change on the UI thread. The ad row shows
 * while a new search runs and hides once it completes or fails.
 */
package youtube.ui.fragment;

import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;
import toast.ToastUtils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import search.BaseSearchFragment;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.app.admob.util.RecyclerBannerAdHelper;
import com.galvalia.app.youtube.api.model.SearchResult;
import com.galvalia.app.youtube.api.model.YTApiParams;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.ui.YTSearchResultActivity;
import com.galvalia.app.youtube.ui.view.YTSearchResultAlbumView;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;

import app.youtube.list2.YTItemListAdapter;
import me.jingbin.library.ByRecyclerView;

public class YTSearchResultFragment extends BaseSearchFragment {

    private ByRecyclerView recyclerView;
    private YTSearchResultAlbumView albumView;
    private ViewGroup adRowView;

    private YTItemListAdapter adapter;
    /**
     * These fields are volatile because the reply callbacks write them and the scroll listener
     * reads them.
     */
    private volatile boolean loading = false;
    private volatile boolean hasMore = true;
    private volatile YTPageData.PageInfo nextPageInfo;
    /**
     * Bumped once per new search; a reply whose captured value no longer matches is ignored.
     */
    private volatile int requestSeq;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds2.searchResult, container, false);
    }

    @Override
    public boolean isReady() {
        // The fragment counts as ready once its views are bound.
        return recyclerView != null;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.recyclerView);
        adRowView = view.findViewById(ViewIds.adRow);
    }

    @Override
    public void reload() {
        requestData(queryFromHost(), true);
    }

    public void requestData(String keyword, boolean reset) {
        if (reset) {
            // The bump and the paging reset happen before the lock, so the seq read inside the
            // lock already belongs to this search.
            requestSeq++;
            showAdRow();

            hasMore = true;
            nextPageInfo = null;
        }

        // Check and set happen together under the lock, so only one next-page request runs at a
        // time; a new search supersedes any running request.
        final int seq;
        synchronized (this) {
            if (loading && !reset) {
                return;
            }
            loading = true;
            seq = requestSeq;
        }

        YTDataHelper.search(keyword, getSearchParams(), nextPageInfo, new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                handleData((YTPageData) data);
            }

            public void handleData(YTPageData page) {
                // Stale replies are dropped before any state changes, leaving loading as the newer
                // request set it.
                if (seq != requestSeq) {
                    return;
                }
                // A page with no data goes through the error path. An empty first search therefore
                // shows the failure toast, while a later empty page only clears loading.
                if (CollectionUtils.isEmpty(page.data)) {
                    onError("", -1, "no data");
                    return;
                }

                postResult(page, reset);
            }

            @Override
            public void onError(String method, int code, String message) {
                if (seq != requestSeq) {
                    return;
                }
                // Only a failed new search is reported to the user. A failed next page just clears
                // loading, and because hasMore is unchanged, a further scroll can try again.
                if (reset) {
                    ThreadUtils.runOnUiThread(() -> handleError());
                }
                loading = false;
            }
        });
    }

    private void handleError() {
        ToastUtils.makeText(Framework.getContext(), StringRes.searchFailed)
                .show();

        hideAdRow();

        // The search result activity is told of the failure only when it is the top activity.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null && activity instanceof YTSearchResultActivity) {
            ((YTSearchResultActivity) activity).notifySearchError();
        }
    }

    private void postResult(YTPageData page, boolean reset) {
        // The cursor and flags are updated and loading is cleared here, before the UI update is
        // posted, so the next scroll may already request the following page.
        hasMore = page.hasMore();
        nextPageInfo = page.nextPageInfo;

        loading = false;
        ThreadUtils.runOnUiThread(() -> updateResults(reset, page));
    }

    private void updateResults(boolean reset, YTPageData page) {
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        if (recyclerView == null) {
            return;
        }

        if (reset) {
            // With ads on, the ad row stays up for 300 ms after a new search's results arrive and
            // is then hidden. With ads off, it is hidden at once on every page.
            if (Framework.getConfig().isAdEnabled()) {
                ThreadUtils.postDelayed(() -> hideAdRow(), 300);
            }
        }
        if (!Framework.getConfig().isAdEnabled()) {
            hideAdRow();
        }

        if (!CollectionUtils.isEmpty(page.data)) {
            // The first data element is expected to be a SearchResult carrying the item list.
            SearchResult searchResult = (SearchResult) page.data.get(0);
            if (reset) {
                adapter.resetItems(searchResult.ytItemList);
            } else {
                adapter.appendItems(searchResult.ytItemList);
            }
        }

        if (reset) {
            // page.data is non-empty here, because handleData sends empty pages to the error path.
            updateAlbum((SearchResult) page.data.get(0));
        }
    }

    private void updateAlbum(SearchResult result) {
        YTSearchResultActivity activity = (YTSearchResultActivity) getActivity();
        if (activity != null) {
            activity.setResults(result.searchGroupFilterList);
        }

        if (Framework.getConfig().isFakeStatus()) {
            return;
        }

        // The album header needs both playlists and a featured channel. Otherwise any header is
        // removed and albumView is cleared, so the next match creates a fresh one.
        if (CollectionUtils.isEmpty(result.ytPlaylistList) ||
                result.featureChannel == null) {
            recyclerView.removeAllHeaderView();
            albumView = null;
        } else {
            // The header view is created and added once; on later searches only its data is
            // refreshed.
            if (albumView == null) {
                albumView = new YTSearchResultAlbumView(getContext());
                recyclerView.addHeaderView(albumView);
            }

            albumView.updateData(result.ytPlaylistList, result.featureChannel);
        }
    }

    @Override
    public void onDestroy() {
        if (Framework.getConfig().isAdEnabled()) {
            RecyclerBannerAdHelper.destroyAdViews(AdConstants.AdUnit.LIST_YT_SEARCH);
        }
        super.onDestroy();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new YTItemListAdapter(getContext(), new ArrayList<>(), 10);
        adapter.setAdInterval(1);
        recyclerView.setAdapter(adapter);

        if (Framework.getConfig().isAdEnabled()) {
            // Banner ads are preloaded only when ads are on globally and for this list's ad unit.
            if (AdUtil.isAdEnabled(AdConstants.AdUnit.LIST_YT_SEARCH)) {
                RecyclerBannerAdHelper.preloadAd(getContext(), AdConstants.AdUnit.LIST_YT_SEARCH, 0,
                        YTItemListAdapter.getScreenWidth(), YTItemListAdapter.getAdWidth());
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (hasMore && !loading) {
                    if (layoutManager.findLastVisibleItemPosition() > adapter.getItemCount() / 2) {
                        // Uses the same half-list threshold as the paged video list: more results
                        // are fetched once the last visible row passes half the adapter's count.
                        requestData(queryFromHost(), false);
                    }
                }
            }
        });

        if (TextUtils.isEmpty(query)) {
            // No query was handed in, so load right away
            reload();
        }
    }

    private void showAdRow() {
        if (adRowView != null) {
            adRowView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAdRow() {
        if (adRowView != null) {
            adRowView.setVisibility(View.GONE);
        }
    }

    private String getSearchParams() {
        YTSearchResultActivity activity = (YTSearchResultActivity) getActivity();
        // The keyword applied in the host activity is sent as the search params; when it is empty,
        // the default params from YTApiParams are used.
        String searchParams = activity.getAppliedKeyword();
        if (TextUtils.isEmpty(searchParams)) {
            searchParams = YTApiParams.get().getSearchParams();
        }
        return searchParams;
    }
}
