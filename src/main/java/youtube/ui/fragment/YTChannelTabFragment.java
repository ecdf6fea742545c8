/*
 * Shows one channel tab as a vertical list of channels. After the views are bound, setupList
 * installs an empty adapter and calls loadTab. loadTab shows the loading state and asks
 * YTDataHelper for the tab, using the host channel's canonical base URL. The reply arrives through
 * YTReqListener and is moved to the UI thread before it touches any view. Success fills the
 * adapter, failure shows the status view's error, and the retry button runs the same load again.
 */
package youtube.ui.fragment;

import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.LazyLoadFragment;
import app.youtube.list2.SubscribedChannelAdapter;

import com.galvalia.app.youtube.api.model.YTChannel;
import com.galvalia.app.youtube.api.model.YTChannelDetail;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.galvalia.app.youtube.ui.YTChannelDetailActivity;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

public class YTChannelTabFragment extends LazyLoadFragment {

    SubscribedChannelAdapter adapter;

    private RecyclerViewForEmpty recyclerView;
    private YTStatusView statusView;

    private YTPageData.PageInfo pageInfo;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds2.channelTab, container, false);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.recyclerView);
        statusView = view.findViewById(ViewIds.statusView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupList();

        // Retry goes back through loadTab, which shows the loading state again before the new
        // request starts.
        statusView.setOnRetryListener(() -> reload());
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SubscribedChannelAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);

        loadTab();
    }

    private void loadTab() {
        showLoading();

        pageInfo = new YTPageData.PageInfo();
        // The tab renderer must be stored in the arguments under "tabRenderer", because its fields
        // are read without a null check.
        YTChannelDetail.TabRenderer tab = (YTChannelDetail.TabRenderer) getArguments().getSerializable("tabRenderer");
        pageInfo.browseId = tab.browseId;
        pageInfo.params = tab.params;

        YTDataHelper.requestChannelTab(getChannelUrl(), new YTReqListener() {
            @Override
            public void onSuccess(final Object items) {
                handleItems((List) items);
            }

            public void handleItems(List items) {
                postItems(items);
            }

            @Override
            public void onError(final String method, final int code, final String message) {
                // Failures are posted to the UI thread, like successes, since handleError changes
                // a view.
                ThreadUtils.runOnUiThread(() -> handleError());
            }
        });
    }

    private void postItems(List items) {
        ThreadUtils.runOnUiThread(() -> showItems(items));
    }

    private void showItems(List items) {
        // A reply that arrives after the host activity has gone is dropped, and the loading state
        // is left as it is.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        hideLoading();

        // The empty view is attached when the first result arrives rather than at setup.
        // hasSetEmptyView keeps later loads, such as retries, from inflating another one.
        if (!recyclerView.hasSetEmptyView()) {
            recyclerView.setEmptyView(LayoutInflater.from(getContext()).inflate(LayoutIds2.emptyView, null));
        }

        // Replaces the list with this reply's channels rather than appending them.
        adapter.setChannels(items);
    }

    private void handleError() {
        if (statusView != null) {
            statusView.showError();
        }
    }

    private void showLoading() {
        statusView.showLoading();
    }

    private void hideLoading() {
        statusView.dismissLoading();
    }

    private void reload() {
        loadTab();
    }

    private String getChannelUrl() {
        // The fragment must be hosted by YTChannelDetailActivity; the cast fails for any other
        // host.
        YTChannelDetailActivity activity = (YTChannelDetailActivity) getActivity();
        YTChannel channel = activity.getChannel();
        return channel.getCanonicalBaseUrl();
    }
}
