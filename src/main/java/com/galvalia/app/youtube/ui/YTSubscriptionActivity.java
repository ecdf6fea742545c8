/*
 * Lists the user's subscribed channels in a vertical RecyclerView. onCreate binds the views,
 * attaches an empty adapter and wires the retry listener, then calls refresh. refresh shows the
 * loading state and hands loadSubscriptions to TaskExecutor. That task reads the channels from
 * YTStoreHelper and posts them to the UI thread, where the adapter gets them and loading is
 * dismissed. Retry repeats the same path, and any options menu item opens YTGuideChannelsActivity.
 */
package com.galvalia.app.youtube.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import guide.BaseGuideActivity;
import app.youtube.list2.SubscribedChannelAdapter;
import res.LayoutIds;
import res.MenuIds;
import app.resids.StringRes;
import app.resids.ViewIds;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class YTSubscriptionActivity extends BaseGuideActivity {

    private RecyclerView recyclerView;
    private YTStatusView statusView;

    /**
     * It starts with an empty list and is filled only by onSubscriptionsLoaded.
     */
    SubscribedChannelAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.yt_subscription_activity);

        initViews();
        setTitle(StringRes.subscriptions_title);
        setupList();

        statusView.setOnRetryListener(this::onRetry);
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.subscription_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item takes this path; the item id is not checked.
        Intent intent = new Intent(this, YTGuideChannelsActivity.class);
        startActivity(intent);
        return true;
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recycler_view);
        statusView = findViewById(ViewIds.status_view);
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SubscribedChannelAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
    }

    private void onRetry() {
        refresh();
    }

    private void refresh() {
        showLoading();
        // The loading state is shown before the task starts, so it covers the whole load.
        TaskExecutor.execute(this::loadSubscriptions, true);
    }

    private void showLoading() {
        statusView.showLoading();
    }

    private void loadSubscriptions() {
        List channels = YTStoreHelper.getSubscribedChannels();

        // The adapter and status view are touched only inside this UI-thread callback, never from
        // the task.
        ThreadUtils.runOnUiThread(() -> onSubscriptionsLoaded(channels));
    }

    private void onSubscriptionsLoaded(List channels) {
        adapter.setChannels(channels);

        hideLoading();
    }

    private void hideLoading() {
        statusView.dismissLoading();
    }
}
