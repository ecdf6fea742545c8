/*
 * Shows a vertical feed of one user's posts, opened at a given position, and talks to other
 * screens through local broadcasts. The post list comes from DataHolder under "data" and is handed
 * straight to InsPostAdapter. Each time scrolling stops, the activity broadcasts the last visible
 * position and whether the end of the list is near. It then picks a visible video item and
 * broadcasts a request to play it. When the load-more-complete broadcast arrives, LoadMoreReceiver
 * redraws the whole list.
 */
package com.torlabex.instagram.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

import guide.BaseGuideActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.adapter2.InsPostAdapter;
import com.torlabex.whatsapp.sticker.util.DataHolder;

public class InsFeedsActivity extends BaseGuideActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private InsPostAdapter adapter;
    /**
     * Raw list from DataHolder. Its entries are cast to InsItemWrapper when read, and this same
     * list object is the one given to the adapter.
     */
    private List items;
    /**
     * Registered in onCreate and unregistered in onDestroy, both on the LocalBroadcastManager of
     * Framework.getContext().
     */
    private LoadMoreReceiver loadMoreReceiver;

    private void initRecyclerView() {
        recyclerView = findViewById(res.Ids.recycler_view);
    }

    // Returns the position of the last visible child whose first media item is a video,
    // or the first visible position when there is none
    private int findVideoPosition(int first) {
        int offset = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Visible height is the part of the child above the screen bottom, capped at the
            // child's own height, minus any part above the screen top. For example, a 600px child
            // at y = -200 on a 1920px screen gives min(2120, 600) - 200 = 400.
            int visibleHeight = Math.min(ThreadUtils.getScreenHeight(this) - location[1], view.getHeight());
            if (location[1] < 0) {
                visibleHeight = visibleHeight + location[1];
            }
            // The index is clamped to the last list entry, so a child count running past the list
            // never reads beyond its end.
            InsItemWrapper itemWrapper = (InsItemWrapper) items.get(Math.min(first + i, items.size() - 1));
            SourceInfo.MediaItem mediaItem = itemWrapper.mediaItemList.get(0);
            if (visibleHeight > -1 && mediaItem.isVideo()) {
                offset = i;
            }
        }
        return first + offset;
    }

    private List getCachedData() {
        return (List) DataHolder.getInstance().get("data");
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter = new InsPostAdapter(this, items);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Brings the target to the top of the screen. A target at or above the first visible item, or
     * below the last one, uses scrollToPosition. A target already on screen is scrolled by its
     * child's top offset: with first visible 3 and target 5, it scrolls by the top of child 2.
     * Before the first layout, both visible positions are RecyclerView.NO_POSITION (-1), so a
     * positive target falls through to scrollToPosition.
     */
    private void scrollToPosition(LinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            recyclerView.scrollToPosition(position);
        } else if (position <= lastItem) {
            int top = recyclerView.getChildAt(position - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.Layouts.activity_ins_feeds);

        initRecyclerView();

        // Without a serialized "user" extra, the screen closes before the list is set up or the
        // receiver is registered.
        User user = (User) getIntent().getSerializableExtra("user");
        if (user == null) {
            finish();
            return;
        }

        setTitleText(user.getUsername());

        // Takes whatever DataHolder holds under "data" at this moment; no copy is made here.
        items = getCachedData();
        setupRecyclerView();
        // A missing extra or 0 leaves the list at its top.
        int position = getIntent().getIntExtra("position", 0);
        if (position > 0) {
            scrollToPosition((LinearLayoutManager) recyclerView.getLayoutManager(), recyclerView, position);
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // shouldLoadMore is true when the last visible position is beyond itemCount -
                    // 5. With 20 items, that is from position 16 on.
                    int newPosition = layoutManager.findLastVisibleItemPosition();
                    Intent intent = new Intent();
                    intent.putExtra("newPosition", newPosition);
                    intent.putExtra("shouldLoadMore", newPosition > (adapter.getItemCount() - 5));
                    intent.setAction("com.okecret.action.feeds.position.changed");
                    // LocalBroadcastManager.getInstance works on the application context, so this
                    // instance and the Framework.getContext() ones reach the same receivers.
                    LocalBroadcastManager.getInstance(InsFeedsActivity.this).sendBroadcast(intent);

                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    // Skips the video lookup when nothing is laid out (-1).
                    if (firstItem > -1) {
                        int videoPosition = findVideoPosition(firstItem);
                        InsItemWrapper itemWrapper = (InsItemWrapper) items.get(videoPosition);
                        SourceInfo.MediaItem mediaItem = itemWrapper.mediaItemList.get(0);
                        // findVideoPosition falls back to the first visible item, so this check
                        // decides whether any play request is sent.
                        if (mediaItem.isVideo()) {
                            Intent playVideoIntent = new Intent();
                            playVideoIntent.putExtra("item", mediaItem);
                            playVideoIntent.setAction("com.torlabex.action.item.play.video");
                            LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(playVideoIntent);
                        }
                    }
                }
            }
        });

        loadMoreReceiver = new LoadMoreReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.okecret.action.feeds.load.more.complete");
        LocalBroadcastManager.getInstance(Framework.getContext()).registerReceiver(loadMoreReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Also covers the early finish in onCreate when the "user" extra is missing, when no
        // receiver was created.
        if (loadMoreReceiver != null) {
            LocalBroadcastManager.getInstance(Framework.getContext()).unregisterReceiver(loadMoreReceiver);
            loadMoreReceiver = null;
        }
    }

    /**
     * Inner class so it can reach the adapter. It does not read the intent and only redraws the
     * whole list.
     */
    class LoadMoreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    }
}
