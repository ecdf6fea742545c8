/*
 * Lists the podcast channels behind one moreAction from the intent in a two-column grid, titled by
 * the intent's title extra. loadChannels shows the loading view and requests the channels with the
 * action's browseId and params, then binds them on the UI thread. An error shows the status view's
 * error state, whose retry runs loadChannels again.
 */
package com.galvalia.app.youtube.podcast.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;

import com.galvalia.app.youtube.api.model.YTMoreAction;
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

public class YTMPodcastChannelsActivity extends ToolbarBaseActivity {
    private RecyclerView recyclerView;
    private MusicStatusView statusView;

    private PodcastGridAdapter adapter;
    private YTMoreAction moreAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytmp_channels);
        bindViews();

        moreAction = (YTMoreAction) getIntent().getSerializableExtra("moreAction");
        // The action is required, since every load reads its browseId and params. Without it the
        // activity closes.
        if (moreAction == null) {
            finish();
            return;
        }
        setTitleText(getIntent().getStringExtra("title"));
        setupRecycler();
        statusView.setOnRetryListener(this::retryLoad);
        loadChannels();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);
        statusView = findViewById(R.id.status_view);
    }

    private void setupRecycler() {
        GridLayoutManager glm = new VGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(glm);
        // Spacing uses the layout manager's own span count, 2, so the gaps match the columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(glm.getSpanCount(), 8));

        adapter = new PodcastGridAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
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
    }

    private void retryLoad() {
        loadChannels();
    }

    private void loadChannels() {
        showLoading();
        YTMRequest.getPodcastChannels(moreAction.browseId, moreAction.params, new YTReqListener() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to a raw List without checks and handed on to be bound on the
                // UI thread.
                showChannels((List) result);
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

            public void showChannels(List channels) {
                ThreadUtils.runOnUiThread(() -> bindChannels(channels));
            }

            private void bindChannels(List channels) {
                // A reply that arrives after the activity is gone is dropped before any view is
                // touched.
                if (!ThreadUtils.isActivityAlive(getContext())) {
                    return;
                }
                hideLoading();
                adapter.setItems(channels);
            }
        });
    }
}
