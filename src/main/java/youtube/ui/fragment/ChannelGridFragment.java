package youtube.ui.fragment;

import app.base.LazyLoadFragment;
import resids.LayoutIds;
import app.resids.ViewIds;
import app.youtube.list2.ReelAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTChannelDetail;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.galvalia.app.youtube.ui.YTChannelDetailActivity;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.ArrayList;

public class ChannelGridFragment extends LazyLoadFragment {
    private RecyclerViewForEmpty recyclerView;

    private YTStatusView statusView;
    /**
     * Package-private and created in initViews, so it is null until the view exists.
     */
    ReelAdapter adapter;
    /**
     * Paging cursor for the next request. A refresh rebuilds it from the tab arguments, and each
     * loaded page replaces it with nextPageInfo.
     */
    private YTPageData.PageInfo pageInfo;

    private boolean loading = false;
    private boolean hasMore = true;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.L_CHANNEL_GRID, container, false);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.recyclerView);
        statusView = view.findViewById(ViewIds.statusView);
    }

    private void hideLoading() {
        statusView.dismissLoading();
    }

    private String getBaseUrl() {
        // Assumes the host is a YTChannelDetailActivity; any other host fails this cast.
        return ((YTChannelDetailActivity) getActivity()).getChannel().getCanonicalBaseUrl();
    }

    private void initViews() {
        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // The span count is read from the manager, so the 8-unit gaps line up with the three
        // columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), 8));
        adapter = new ReelAdapter(getContext(), new ArrayList<>());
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
                    // With 20 items the threshold is 20 / 2 = 10, so the next page starts once
                    // position 11 or later is the last one visible.
                    loadData(false);
                }
            }
        });
        // The first load takes the refresh path, so pageInfo is built from the arguments before
        // the request goes out.
        loadData(true);
    }

    private void appendItems(YTPageData pageData, boolean reset) {
        hideLoading();

        // The empty view is installed on the first result rather than at setup, so it does not
        // appear while the first page is still loading.
        if (!recyclerView.hasSetEmptyView()) {
            recyclerView.setEmptyView(LayoutInflater.from(getContext()).inflate(LayoutIds.EV_YT_MUSIC, null));
        }
        // A null or empty page leaves the adapter untouched, even on a refresh, so the items
        // already shown stay in place.
        if (!CollectionUtils.isEmpty(pageData.data)) {
            if (reset) {
                adapter.setAnchors(pageData.data);
            } else {
                adapter.addAnchors(pageData.data);
            }
        }
    }

    private void refreshList() {
        loadData(true);
    }

    private void loadData(boolean refresh) {
        // These resets run before the in-flight check below, so they apply even when that check
        // returns early.
        if (refresh) {
            hasMore = true;
            initPageInfo();
            showLoading();
        }

        // The test and the set happen under one lock, so two concurrent callers of loadData cannot
        // both start a request.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }

        SLogger.d("Start to load more data");
        YTDataHelper.loadChannelReels(getBaseUrl(), pageInfo, new YTReqListener<YTPageData>() {
            @Override
            public void onSuccess(YTPageData result) {
                onPageLoaded(result, refresh);
            }

            @Override
            public void onError(String method, int errorCode, String errorMsg) {
                // Only a failed refresh shows the error view. A failed later page only clears
                // loading, so the next scroll past the middle requests the same pageInfo again.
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
        // The cursor and flags are updated before the UI post, so the next scroll-triggered load
        // already uses nextPageInfo.
        hasMore = pageData.hasMore();
        loading = false;
        pageInfo = pageData.nextPageInfo;
        ThreadUtils.runOnUiThread(() -> {
            appendItems(pageData, refresh);
        });
    }

    private void initPageInfo() {
        pageInfo = new YTPageData.PageInfo();
        // Requires a Serializable "tabRenderer" argument of type YTChannelDetail.TabRenderer; if
        // it is absent, renderer is null and the reads below throw.
        YTChannelDetail.TabRenderer renderer = (YTChannelDetail.TabRenderer) getArguments().getSerializable("tabRenderer");
        pageInfo.browseId = renderer.browseId;
        pageInfo.params = renderer.params;
        // Clears any continuation carried over from a previous page.
        pageInfo.continuation = null;
    }

    private void showLoading() {
        statusView.showLoading();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initViews();
        // Retry runs the full refresh path, rebuilding pageInfo and showing the loading view
        // again.
        statusView.setOnRetryListener(() -> {
            refreshList();
        });
    }
}
