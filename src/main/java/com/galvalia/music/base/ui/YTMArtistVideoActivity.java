/*
 * Lists an artist's music videos using the browse id and params carried by the moreAction extra.
 * onCreate finishes at once without that extra; otherwise it wires retry and calls requestVideos,
 * which shows the loading state and asks YTMRequest for VIDEO items with requPage as callback. The
 * callback moves both outcomes onto the UI thread: success builds a new adapter and layout manager
 * and hides the loading state, while failure shows the status view's error, from which retry
 * repeats the same request.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.YtmItemAdapter;
import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMoreAction;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class YTMArtistVideoActivity extends ToolbarBaseActivity {
    private YTMoreAction moreAction;

    private RecyclerView recyclerView;
    private MusicStatusView statusView;

    private void initViews() {
        this.recyclerView = findViewById(ViewIds.rv);
        this.statusView = findViewById(ViewIds.status_view);
    }

    private void hideLoading() {
        if (this.statusView != null) {
            this.statusView.dismissLoading();
        }
    }

    private void onRetry() {
        requestVideos();
    }

    /**
     * Each callback posts to the UI thread before touching views.
     */
    private YTReqListener requPage = new YTReqListener() {
        @Override
        public void onSuccess(Object res) {
            // The result is cast to YTPageData, and only its data list is shown.
            handleSuccess((YTPageData) res);
        }

        @Override
        public void onError(String error, int errorCode, String errorData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showError();
                }
            });
        }

        private void showError() {
            if (YTMArtistVideoActivity.this.statusView != null) {
                YTMArtistVideoActivity.this.statusView.showError();
            }
        }

        private void showData(final YTPageData jo) {
            YTMArtistVideoActivity.this.showList(jo.data);
        }

        public void handleSuccess(final YTPageData jo) {
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    showData(jo);
                }
            });
        }
    };

    private void requestVideos() {
        showLoading();
        YTPageData.PageInfo pageInfo = new YTPageData.PageInfo();
        pageInfo.browseId = this.moreAction.browseId;
        pageInfo.params = this.moreAction.params;
        YTMRequest.loadMoreSongs(YTMItem.YTMItemType.VIDEO, pageInfo, this.requPage);
    }

    private void showList(List<YTMItem> data) {
        // Each success replaces the adapter and layout manager instead of updating them, so a
        // retry after an error starts from a new list.
        YtmItemAdapter adapter = new YtmItemAdapter(getContext(), data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
        hideLoading();
    }

    private void showLoading() {
        // Unlike hideLoading this has no null check, so initViews must run first, which onCreate
        // does.
        this.statusView.showLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layout_ytm_artist_video);
        initViews();
        setTitleText(getString(StringIds.music_video));
        // Null when the extra is missing, and then the activity closes before any request is made.
        this.moreAction = (YTMoreAction) getIntent().getSerializableExtra("moreAction");
        if (this.moreAction == null) {
            finish();
            return;
        }
        // Set before the first request, so an error from that request can already be retried.
        this.statusView.setOnRetryListener(() -> onRetry());
        requestVideos();
    }
}
