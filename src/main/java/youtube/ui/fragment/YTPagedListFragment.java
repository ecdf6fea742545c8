package youtube.ui.fragment;

import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.youtube.list2.ChannelAdapter;

import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;

import search.BaseSearchFragment;

/**
 * Channel results for the host's query, loaded one page at a time. The next page is requested once
 * scrolling passes the middle of the loaded items.
 */
public class YTPagedListFragment extends BaseSearchFragment {

    ChannelAdapter adapter;

    private RecyclerView recyclerView;
    private YTStatusView statusView;
    /**
     * Keeps requests from overlapping. Set when a request starts and cleared in hideLoading once a
     * page arrives, or on a failed request.
     */
    private boolean loading = false;
    /**
     * Counts resets; a reply from an earlier count is outdated and dropped.
     */
    private int generation = 0;
    private boolean hasMore = true;
    /**
     * Cursor for the next page. Null asks for the first page.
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

        adapter = new ChannelAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (hasMore && !loading) {
                    // With 20 items loaded, a value above 10 triggers the next page, so loading
                    // starts before the end is reached.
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
        // A reset starts over from the first page: it clears the cursor and turns paging back on.
        if (reset) {
            showLoading();
            hasMore = true;
            nextPageInfo = null;
            generation++;
        }
        final int gen = generation;

        // Check and set happen together under the lock, so two next-page callers cannot both
        // start a request; a reset starts anyway and outdates the running one.
        synchronized (this) {
            if (loading && !reset) {
                return;
            }
            loading = true;
        }

        // reset is captured here so the reply replaces the list instead of appending to it.
        YTDataHelper.requestChannels(queryFromHost(), nextPageInfo, new YTReqListener() {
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
        // The reply can arrive after the fragment has lost its context or views. In that case it
        // is dropped.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            loading = false;
            return;
        }

        if (recyclerView == null) {
            return;
        }

        // The cursor and hasMore are taken even from a page with no items, so an empty page can
        // still end paging.
        nextPageInfo = page.nextPageInfo;
        hasMore = page.hasMore();

        hideLoading();

        if (!CollectionUtils.isEmpty(page.data)) {
            if (reset) {
                adapter.setChannels(page.data);
            } else {
                adapter.addChannels(page.data);
            }
        }
    }

    /**
     * A failed first load empties the list and shows the error state. Any failure clears loading
     * so that a retry or a scroll can try again.
     */
    private void handleError(boolean reset) {
        if (reset) {
            adapter.setChannels(new ArrayList<>());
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

        // Clearing loading here turns scroll-triggered paging back on.
        loading = false;
    }
}
