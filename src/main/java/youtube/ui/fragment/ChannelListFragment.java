package youtube.ui.fragment;

import app.base.LazyLoadFragment;
import resids.LayoutIds;
import app.resids.ViewIds;
import adapter.ChannelListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;

public class ChannelListFragment extends LazyLoadFragment {
    private RecyclerViewForEmpty recyclerView;
    private YTStatusView statusView;

    /**
     * Package-private and created in initViews; it stays null until the view is created.
     */
    ChannelListAdapter adapter;
    /**
     * Cursor sent with the next request. It is reset from the tab arguments on refresh and
     * replaced by each page's nextPageInfo.
     */
    private YTPageData.PageInfo pageInfo;

    private boolean loading = false;
    private boolean hasMore = true;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.LIST_CHANNEL, container, false);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.recyclerView);
        statusView = view.findViewById(ViewIds.statusView);
    }

    private void hideLoading() {
        statusView.dismissLoading();
    }

    private String getBaseUrl() {
        // The host activity must be a YTChannelDetailActivity, or this cast throws.
        return ((YTChannelDetailActivity) getActivity()).getChannel().getCanonicalBaseUrl();
    }

    private void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChannelListAdapter(getContext(), new ArrayList<>());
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
                    // With 30 items loaded the threshold is 30 / 2 = 15, so scrolling until
                    // position 16 is the last visible starts the next page; the flags stop repeats
                    // while it is pending.
                    loadData(false);
                }
            }
        });
        // The initial load goes through the refresh path, so pageInfo is built before the first
        // request.
        loadData(true);
    }

    private void appendItems(YTPageData pageData, boolean reset) {
        hideLoading();

        // The empty view is set only once a result arrives, so it is not shown over the initial
        // loading state.
        if (!recyclerView.hasSetEmptyView()) {
            recyclerView.setEmptyView(LayoutInflater.from(getContext()).inflate(LayoutIds.EV_YT_MUSIC, null));
        }
        // A null or empty page changes nothing in the adapter, even on a refresh.
        if (!CollectionUtils.isEmpty(pageData.data)) {
            if (reset) {
                adapter.replaceItems(pageData.data);
            } else {
                adapter.addItems(pageData.data);
            }
        }
    }

    private void refreshList() {
        loadData(true);
    }

    private void loadData(boolean refresh) {
        // The paging reset runs before the in-flight check, so it takes effect even when that
        // check returns without sending.
        if (refresh) {
            hasMore = true;
            initPageInfo();
            showLoading();
        }

        // Holding the lock across test and set stops two loadData calls from both starting a
        // request.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }

        SLogger.d("Start to load more data");
        YTDataHelper.loadChannelList(getBaseUrl(), pageInfo, new YTReqListener<YTPageData>() {
            @Override
            public void onSuccess(YTPageData result) {
                onPageLoaded(result, refresh);
            }

            @Override
            public void onError(String method, int errorCode, String errorMsg) {
                // The error view appears only for a failed refresh. A failed later page just
                // clears loading, and the next qualifying scroll retries with the unchanged
                // pageInfo.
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
        // hasMore, loading and the cursor are set on the callback thread before the UI post, so
        // the next scroll-triggered load already sees the new cursor.
        hasMore = pageData.hasMore();
        loading = false;
        pageInfo = pageData.nextPageInfo;
        ThreadUtils.runOnUiThread(() -> {
            appendItems(pageData, refresh);
        });
    }

    private void initPageInfo() {
        pageInfo = new YTPageData.PageInfo();
        // The "tabRenderer" argument must hold a YTChannelDetail.TabRenderer; without it renderer
        // is null and the field reads throw.
        YTChannelDetail.TabRenderer renderer = (YTChannelDetail.TabRenderer) getArguments().getSerializable("tabRenderer");
        pageInfo.browseId = renderer.browseId;
        pageInfo.params = renderer.params;
        // Drops any continuation left over from earlier pages.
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
        // Retry reuses the refresh path, which resets paging and shows loading.
        statusView.setOnRetryListener(() -> {
            refreshList();
        });
    }
}
