/*
 * Shows one podcast channel group from the intent as a two-column grid. When the group carries a
 * moreAction, its items are fetched by browseId and bound on the UI thread. Otherwise the items
 * already inside the group are bound directly. Fetch errors switch the status view to its error
 * state, and retry repeats the fetch.
 */
package com.galvalia.app.youtube.podcast.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;

import com.galvalia.app.youtube.api.model.YTMPodcastChanelGroup;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.VGridLayoutManager;

import adapter.PodcastGridAdapter;
import res.R;

import java.util.ArrayList;
import java.util.List;

public class YTMPGroupDataActivity extends ToolbarBaseActivity {
    private RecyclerView recyclerView;
    private MusicStatusView statusView;

    private PodcastGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytmp_group);
        bindViews();

        YTMPodcastChanelGroup channelGroup = (YTMPodcastChanelGroup) getIntent().getSerializableExtra("channelGroup");
        // Without a group there is nothing to show, so the activity closes at once.
        if (channelGroup == null) {
            finish();
            return;
        }
        setTitleText(channelGroup.groupName);
        statusView.setOnRetryListener(() -> retryLoad(channelGroup));
        setupRecycler();
        if (channelGroup.moreAction != null) {
            loadGroup(channelGroup);
        } else {
            bindItems(channelGroup.items);
        }
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);
        statusView = findViewById(R.id.status_view);
    }

    private void setupRecycler() {
        adapter = new PodcastGridAdapter(getContext(), new ArrayList<>());
        GridLayoutManager glm = new VGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(glm);
        // The decoration gets the layout manager's own span count, 2, with a spacing of 8, so the
        // gaps line up with the columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(glm.getSpanCount(), 8));
        recyclerView.setAdapter(adapter);
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    private void retryLoad(YTMPodcastChanelGroup channelGroup) {
        loadGroup(channelGroup);
    }

    private void loadGroup(YTMPodcastChanelGroup channelGroup) {
        showLoading();
        // The result arrives as a raw List and is cast without checks. Binding is posted to the UI
        // thread through ThreadUtils.
        YTMRequest.getChannelGroupItems(channelGroup.moreAction.browseId, new YTReqListener() {
            @Override
            public void onSuccess(Object result) {
                handleItems((List) result);
            }

            @Override
            public void onError(String errorMsg, int errorCode, String errorHint) {
                ThreadUtils.runOnUiThread(this::showError);
            }

            private void showError() {
                if (statusView != null) {
                    statusView.showError();
                }
            }

            public void handleItems(List items) {
                ThreadUtils.runOnUiThread(() -> applyItems(items));
            }

            private void applyItems(List items) {
                bindItems(items);
            }
        });
    }

    /**
     * This serves both the inline and the fetched items. Hiding the loading view here also runs on
     * the inline path, where it was never shown.
     */
    private void bindItems(List items) {
        adapter.setItems(items);
        hideLoading();
    }

    private void showLoading() {
        statusView.showLoading();
    }
}
