/*
 * Fetches new music videos with YTMRequest.fetchNewMusicVideos and shows them in a vertical
 * RecyclerView, using the same ytmMusicVideos layout as the cached-list screen. It needs no input:
 * onCreate binds views, sets the title, wires the status view's retry to loadVideos and starts the
 * first load. Each load shows the loading state first. Success builds a new adapter and layout
 * manager and dismisses loading, failure shows the error state, and both are posted to the UI
 * thread.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.YtmItemAdapter;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class YTMNewMusicVideoActivity extends ToolbarBaseActivity {
    private RecyclerView recyclerView;
    private MusicStatusView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ytmMusicVideos);
        // initViews runs first because the retry listener and showLoading both use statusView.
        initViews();
        setTitleText(getString(StringIds.musicVideos));
        statusView.setOnRetryListener(() -> reloadVideos());
        loadVideos();
    }

    // region 数据加载
    private void loadVideos() {
        showLoading();
        YTMRequest.fetchNewMusicVideos(new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                deliverResult((List) data);
            }

            @Override
            public void onError(String message, int errorCode, String errorReason) {
                ThreadUtils.runOnUiThread(() -> showErrorState());
            }

            public void deliverResult(List data) {
                ThreadUtils.runOnUiThread(() -> handleSuccess(data));
            }

            private void handleSuccess(List data) {
                showVideos(data);
            }

            private void showErrorState() {
                if (statusView != null) {
                    statusView.showError();
                }
            }
        });
    }

    private void reloadVideos() {
        loadVideos();
    }
    // endregion

    // region 视图
    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
        statusView = findViewById(ViewIds.musicStatusView);
    }

    /**
     * Because the adapter and layout manager are replaced on every success, a retry shows only the
     * latest result.
     */
    private void showVideos(List data) {
        YtmItemAdapter ytmItemAdapter = new YtmItemAdapter(getContext(), data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(ytmItemAdapter);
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
