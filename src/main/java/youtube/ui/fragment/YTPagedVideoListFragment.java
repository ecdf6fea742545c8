/*
 * Shows a paged, vertically scrolling list of videos for the host's query. reload starts a fresh
 * first page, and scrolling past the middle of the list asks for the next page using the saved
 * nextPageInfo. Each request remembers the generation it started in. Its reply is applied on the
 * UI thread only if no reset has happened since, so an older query's page cannot overwrite a newer
 * one. loading, hasMore and nextPageInfo are the shared paging state that requestData, updateList,
 * handleError and hideLoading read and change.
 */
package youtube.ui.fragment;

import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.youtube.list2.YTFeatureAdapter;

import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;

import search.BaseSearchFragment;

public class YTPagedVideoListFragment extends BaseSearchFragment {

    YTFeatureAdapter adapter;

    private RecyclerView recyclerView;
    private YTStatusView statusView;
    /**
     * Keeps next-page requests from overlapping. Set when a request starts and cleared when the
     * current request's page arrives or it fails.
     */
    private boolean loading = false;
    /**
     * Counts resets; a reply from an earlier count is outdated and dropped.
     */
    private int generation = 0;
    /**
     * Cleared only when a page reports no more results; a reset sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Null asks for the first page; otherwise it holds the cursor from the last page received.
     */
    private YTPageData.PageInfo nextPageInfo;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds2.pagedList, container, false);
    }

    @Override
    public void reload() {
        requestData(true);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.recyclerView);
        statusView = view.findViewById(ViewIds.statusView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new YTFeatureAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (hasMore && !loading) {
                    // Fetches the next page once the last visible row passes half the list. With
                    // 20 items, position 11 is past 10 and triggers a request, while position 10
                    // does not.
                    if (layoutManager.findLastVisibleItemPosition() > adapter.getItemCount() / 2) {
                        requestData(false);
                    }
                }
            }
        });
        // The page takes the host's query as its view appears (a page made by its tab's first tap got none)
        setQuery(queryFromHost(), false);
    }

    private void requestData(boolean reset) {
        // A reset clears the cursor and bumps the generation before gen is captured. Replies from
        // requests started earlier then no longer match and are dropped.
        if (reset) {
            showLoading();
            hasMore = true;
            nextPageInfo = null;
            generation++;
        }
        final int gen = generation;

        // Check and set happen together under the lock, so only one next-page request runs at a time;
        // a reset starts anyway and outdates the running one.
        synchronized (this) {
            if (loading && !reset) {
                return;
            }
            loading = true;
        }

        // nextPageInfo is read here, after a reset may have nulled it, so a reset always asks for
        // the first page.
        YTDataHelper.requestVideos(queryFromHost(), nextPageInfo, new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                handlePage((YTPageData) data);
            }

            public void handlePage(YTPageData page) {
                postResult(page, reset, gen);
            }

            @Override
            public void onError(String method, int code, String message) {
                ThreadUtils.runOnUiThread(() -> {
                    // A failure from an older generation is ignored, so it cannot disturb the
                    // state set by the newer request.
                    if (gen == generation) {
                        handleError(reset);
                    }
                });
            }
        });
    }

    private void postResult(YTPageData page, boolean reset, int gen) {
        ThreadUtils.runOnUiThread(() -> {
            if (gen == generation) {
                updateList(page, reset);
            }
        });
    }

    private void updateList(YTPageData page, boolean reset) {
        // If the activity has gone, the page is dropped but loading is still cleared, so the flag
        // is not left set.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            loading = false;
            return;
        }

        if (recyclerView == null) {
            return;
        }

        // Paging state is updated even when the page holds no data. An empty page with hasMore
        // false therefore stops further scroll requests.
        nextPageInfo = page.nextPageInfo;
        hasMore = page.hasMore();

        hideLoading();

        if (!CollectionUtils.isEmpty(page.data)) {
            // A first page replaces the adapter's items; later pages are appended after them.
            if (reset) {
                adapter.setItems(page.data);
            } else {
                adapter.addItems(page.data);
            }
        }
    }

    /**
     * Empties the list and shows the error only for a first load, but always clears loading so
     * that paging can retry.
     */
    private void handleError(boolean reset) {
        if (reset) {
            adapter.setItems(new ArrayList<>());
            if (statusView != null) {
                statusView.showError();
            }
        }
        loading = false;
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

        loading = false;
    }
}
