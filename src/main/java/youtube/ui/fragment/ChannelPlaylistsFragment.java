package youtube.ui.fragment;

import app.base.LazyLoadFragment;
import resids.LayoutIds;
import app.resids.ViewIds;
import app.youtube.list2.YTFeatureAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTChannelDetail;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.model.YTPlaylistCategory;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.galvalia.app.youtube.ui.YTChannelDetailActivity;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

public class ChannelPlaylistsFragment extends LazyLoadFragment {
    private RecyclerViewForEmpty recyclerView;
    private YTStatusView statusView;

    YTFeatureAdapter adapter;
    /**
     * Rebuilt from the tab arguments on every load and passed with the request.
     */
    private YTPageData.PageInfo pageInfo;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.PL_DETAIL, container, false);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.recyclerView);
        statusView = view.findViewById(ViewIds.statusView);
    }

    private void hideLoading() {
        statusView.dismissLoading();
    }

    private String getBaseUrl() {
        return ((YTChannelDetailActivity) getActivity()).getChannel().getCanonicalBaseUrl();
    }

    private void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new YTFeatureAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // The loading view shows before the request is sent, and showPlaylists dismisses it.
        showLoading();
        loadPlaylists();
    }

    /**
     * Runs on the main thread.
     */
    private void showPlaylists(List categories) {
        hideLoading();

        if (!recyclerView.hasSetEmptyView()) {
            recyclerView.setEmptyView(LayoutInflater.from(getContext()).inflate(LayoutIds.EV_YT_MUSIC, null));
        }
        List items = new ArrayList();
        for (YTPlaylistCategory category : (List<YTPlaylistCategory>) categories) {
            // Categories are flattened in order. With two categories of 3 and 2 playlists, the
            // adapter receives 5 items, the first category's 3 first, and the category grouping is
            // lost.
            items.addAll(category.playlistList);
        }
        adapter.setItems(items);
    }

    private void reload() {
        loadPlaylists();
    }

    private void loadPlaylists() {
        pageInfo = new YTPageData.PageInfo();
        // Requires a Serializable "tabRenderer" argument holding a YTChannelDetail.TabRenderer; if
        // it is absent, renderer is null and the reads below throw.
        YTChannelDetail.TabRenderer renderer = (YTChannelDetail.TabRenderer) getArguments().getSerializable("tabRenderer");
        pageInfo.browseId = renderer.browseId;
        pageInfo.params = renderer.params;

        // The callbacks may run off the main thread, so both outcomes post to the UI thread before
        // touching any views.
        YTDataHelper.loadChannelPlaylists(getBaseUrl(), pageInfo, new YTReqListener<List>() {
            @Override
            public void onSuccess(List result) {
                postToMain(result);
            }

            @Override
            public void onError(String method, int errorCode, String errorMsg) {
                // Any failure shows the error view, because this single request is the whole
                // content.
                ThreadUtils.runOnUiThread(() -> {
                    showErrorState();
                });
            }

            private void showErrorState() {
                if (statusView != null) {
                    statusView.showError();
                }
            }
        });
    }

    private void postToMain(List result) {
        ThreadUtils.runOnUiThread(() -> {
            showPlaylists(result);
        });
    }

    private void showLoading() {
        statusView.showLoading();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initViews();

        statusView.setOnRetryListener(() -> {
            // Retry calls loadPlaylists directly and does not call showLoading first.
            reload();
        });
    }
}
