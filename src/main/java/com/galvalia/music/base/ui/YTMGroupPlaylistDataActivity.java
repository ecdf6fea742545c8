/*
 * Loads and shows the playlists behind a category group's "more" action. The group arrives as the
 * "categoryDataGroup" intent extra, and its moreAction browseId and params are passed to
 * YTMRequest.fetchMoreItems. The result fills a RecyclerView through a two-column
 * GroupedGridLayoutManager. The MusicStatusView shows loading before each request, is dismissed
 * once the adapter is set, and switches to its error view on failure. Its retry listener repeats
 * the same request with the same group.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.YtmPlaylistGroupAdapter;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import resources.ViewIds;

import com.galvalia.app.youtube.api.model.YTMCategoryDataGroup;
import com.galvalia.app.youtube.api.model.YTMoreAction;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class YTMGroupPlaylistDataActivity extends ToolbarBaseActivity {
    private RecyclerView recyclerView;
    private MusicStatusView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ytmGroupPlaylistData);
        YTMCategoryDataGroup categoryDataGroup = (YTMCategoryDataGroup) getIntent().getSerializableExtra("categoryDataGroup");
        // Closing here keeps initViews, the title and the request from running without a group.
        if (categoryDataGroup == null) {
            finish();
            return;
        }
        initViews();
        setTitleText(categoryDataGroup.title);
        statusView.setOnRetryListener(() -> reloadGroup(categoryDataGroup));
        loadGroupData(categoryDataGroup);
    }

    // region 数据加载
    private void loadGroupData(YTMCategoryDataGroup categoryDataGroup) {
        showLoading();
        // moreAction is used directly with no check, so the group passed in must carry one.
        YTMoreAction moreAction = categoryDataGroup.moreAction;
        YTMRequest.fetchMoreItems(moreAction.browseId, moreAction.params, new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                deliverResult((List) data);
            }

            @Override
            public void onError(String message, int errorCode, String errorReason) {
                ThreadUtils.runOnUiThread(() -> showErrorState());
            }

            // Both outcomes are posted to the UI thread with ThreadUtils because they touch views.
            public void deliverResult(List data) {
                ThreadUtils.runOnUiThread(() -> handleSuccess(data));
            }

            private void handleSuccess(List data) {
                showPlaylists(data);
            }

            private void showErrorState() {
                if (statusView != null) {
                    statusView.showError();
                }
            }
        });
    }

    private void reloadGroup(YTMCategoryDataGroup categoryDataGroup) {
        loadGroupData(categoryDataGroup);
    }
    // endregion

    // region 视图
    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
        statusView = findViewById(ViewIds.musicStatusView);
    }

    private void showPlaylists(List data) {
        // A new adapter and layout manager are built on every successful load, so a retry replaces
        // the previous list rather than adding to it. spanCount 2 places the grid cells two per
        // row.
        YtmPlaylistGroupAdapter adapter = new YtmPlaylistGroupAdapter(getContext(), data);
        int spanCount = 2;
        GroupedGridLayoutManager gridLayoutManager = new GroupedGridLayoutManager(getContext(), spanCount, adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        hideLoading();
    }
    // endregion

    // region 加载状态
    private void showLoading() {
        statusView.showLoading();
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }
    // endregion
}
