/*
 * Lists the items behind a "more" action in a vertical list. onCreate reads a serialized
 * YTMoreAction and a title from the intent, installs an empty adapter, then loadItems fetches by
 * the action's browseId and params. Successful results are posted to the UI thread and, if the
 * activity is still alive, handed to the adapter. Errors switch the status view to its error
 * state, whose retry calls loadItems again.
 */
package com.galvalia.app.youtube.podcast.ui;

import adapter.LatestItemsAdapter;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;

import com.galvalia.app.youtube.api.model.YTMPItem;
import com.galvalia.app.youtube.api.model.YTMoreAction;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class YTMPodcastLatestItemsActivity extends ToolbarBaseActivity {
    private RecyclerView recyclerView;
    private MusicStatusView statusView;
    private YTMoreAction moreAction;
    private LatestItemsAdapter adapter;

    private void findViews() {
        recyclerView = findViewById(res.IdRes.recycler_view);
        statusView = findViewById(res.IdRes.status_view);
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list so the screen has a list before the request
        // returns; showItems later fills it through updateItems.
        adapter = new LatestItemsAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
    }

    private void onRetryClicked() {
        loadItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.LayoutIds.ytm_podcast_latest_items_activity);
        findViews();

        // A missing action finishes the screen early; loadItems reads moreAction's fields
        // directly, so this guard is what keeps it non-null there.
        moreAction = (YTMoreAction) getIntent().getSerializableExtra("moreAction");
        if (moreAction == null) {
            finish();
            return;
        }

        setTitleText(getIntent().getStringExtra("title"));
        setupList();
        statusView.setOnRetryListener(this::onRetryClicked);
        loadItems();
    }

    /**
     * A result that arrives after the activity is gone is dropped. Otherwise loading is dismissed
     * before the adapter receives the items.
     */
    private void showItems(List<YTMPItem> itemList) {
        if(!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        hideLoading();
        adapter.updateItems(itemList);
    }

    private void loadItems() {
        showLoading();
        YTMRequest.fetchMoreItems(moreAction.browseId, moreAction.params, new YTReqListener() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to a list of YTMPItem; a result that is not a List throws
                // here on the callback's thread.
                postItems((List<YTMPItem>) result);
            }

            @Override
            public void onError(String detail, int statusCode, String message) {
                ThreadUtils.runOnUiThread(() -> showLoadError());
            }
        });
    }

    private void postItems(List<YTMPItem> items) {
        ThreadUtils.runOnUiThread(() -> {
            showItems(items);
        });
    }

    private void showLoadError() {
        if (statusView != null) {
            statusView.showError();
        }
    }

    private void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }
}
