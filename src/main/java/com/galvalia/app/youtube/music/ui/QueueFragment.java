/*
 * Shows the player's play queue in a list and keeps it current. setupAdapters builds the list once
 * per view: it wraps the item adapter in sticky-header and header-decoration adapters and attaches
 * touch, decoration and sticky helpers. loadQueue then fills the list from PlayQueueManager
 * through refreshQueueList. A local broadcast receiver is registered in onAttach and removed in
 * onDetach, and it re-reads the queue on each queue-changed action. Player callbacks rebind rows
 * and show or hide the loading container, and fragment arguments choose the header, the multi-line
 * rows and play-directly mode.
 */
package com.galvalia.app.youtube.music.ui;

import app.player.fragment.MusicPlayerFragment;

import app.ui.adapter.MusicItemAdapter;

import res.LayoutIds;
import res.ResourceIds;
import res.StringRes;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.sticky.StickyHeaderHelper;

import com.galvalia.app.youtube.music.ui.view.VideoQueueHeaderView;
import com.galvalia.app.youtube.music.ui.view.YTMQueueHeaderView;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.dalmelia.lib.uitls.ThreadUtils;

import decor.HeaderDecorHelper;

import app.ui.touch.RecyclerTouchInterceptor;

import java.util.ArrayList;
import java.util.List;

public class QueueFragment extends MusicPlayerFragment {

    private RecyclerView recyclerView;
    /**
     * Bound to the loading container. It is shown while the queue is read and when parsing starts,
     * and hidden once data is set or playback starts.
     */
    private ViewGroup emptyContainer;
    private YTMQueueHeaderView ytmQueueHeader;
    private VideoQueueHeaderView videoQueueHeader;

    /**
     * Null until setupAdapters runs; callbacks check it so they do nothing before the list exists.
     */
    private MusicItemAdapter queueAdapter;
    private LinearLayoutManager layoutManager;
    private QueueChangedReceiver queueReceiver;

    /**
     * These three helpers are created together in setupAdapters and released together in
     * releaseHelpers; each is null before the first setup.
     */
    private RecyclerTouchInterceptor swipeHelper;
    private HeaderDecorHelper headerDecorHelper;
    private StickyHeaderHelper stickyHelper;

    private void bindViews(View root) {
        recyclerView = root.findViewById(ResourceIds.recyclerView);
        emptyContainer = root.findViewById(ResourceIds.loadingContainer);
        ytmQueueHeader = root.findViewById(ResourceIds.queueHeaderView);
        videoQueueHeader = root.findViewById(ResourceIds.videoQueueHeaderView);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentQueue, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Asks the manager to refresh before the first read of its lists.
        PlayQueueManager.getInstance().refresh();
        loadQueue();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so the receiver lasts for the fragment's
        // attachment even if its view is re-created.
        queueReceiver = new QueueChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torlabex.action.music.queue.changed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(queueReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the current helpers; setupAdapters also releases them before it makes new ones.
        releaseHelpers();
    }

    private void releaseHelpers() {
        if (swipeHelper != null) {
            swipeHelper.release();
        }
        if (headerDecorHelper != null) {
            headerDecorHelper.release();
        }

        if (stickyHelper != null) {
            stickyHelper.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (queueReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(queueReceiver);
            // Cleared so that a second onDetach does not unregister again.
            queueReceiver = null;
        }
    }

    @Override
    public void onParseStart(MusicItemInfo musicItem) {
        super.onParseStart(musicItem);
        showEmptyView();
    }

    @Override
    public void onPlay(MusicItemInfo musicItemInfo) {
        if (queueAdapter != null) {
            // Rebinds every row so the rows show the new play state; this is skipped before the
            // adapter exists.
            queueAdapter.notifyDataSetChanged();
        }
        hideEmptyView();
    }

    @Override
    public void onPause(MusicItemInfo musicItem) {
        if (queueAdapter != null) {
            queueAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onInit() {
        // Nothing is bound before onViewCreated, so this returns until the view exists.
        if (recyclerView == null) {
            return;
        }
        if (queueAdapter == null) {
            loadQueue();
        }
        // Posted with a 200 ms delay rather than run at once. scrollToCurrent needs queueAdapter,
        // which the check above has just ensured.
        ThreadUtils.postDelayed(this::scrollToCurrent, 200L);
    }

    private void loadQueue() {
        // Adapters are built once per view; later calls only reload data.
        if (queueAdapter == null || recyclerView.getAdapter() == null) {
            // Also rebuilds when the adapter object is still set but the recycler view is new and
            // has no adapter, as happens after the view is re-created.
            setupAdapters();
        }
        // The loading container stays visible until refreshAll, queued on the UI thread, fills the
        // list and hides it.
        showEmptyView();
        ThreadUtils.runOnUiThread(this::refreshAll);
    }

    private void setupAdapters() {
        // Helpers from an earlier setup are released before being replaced.
        releaseHelpers();
        swipeHelper = new RecyclerTouchInterceptor();
        swipeHelper.setInterceptWhileAnimating(true);
        swipeHelper.setEnabled(true);

        headerDecorHelper = new HeaderDecorHelper();

        stickyHelper = new StickyHeaderHelper();
        stickyHelper.setEnabled(true);

        queueAdapter = new MusicItemAdapter(getContext(), new ArrayList<>());
        queueAdapter.setMultiLine(isFromVideoQueue());
        queueAdapter.setPlayDirectly(isFromLock());

        // The sticky wrapper holds the item adapter, and the header-decoration wrapper holds the
        // sticky one; the recycler view gets the outermost wrapper.
        RecyclerView.Adapter<?> stickyAdapter = stickyHelper.wrapAdapter(queueAdapter);

        RecyclerView.Adapter<?> adapter = headerDecorHelper.wrapAdapter(stickyAdapter);
        // Only one header is made visible: the video header when either argument asks for it,
        // otherwise the YTM header. Neither header is hidden here.
        if (isFromVideoQueue() || showVideoHeader()) {
            videoQueueHeader.setVisibility(View.VISIBLE);
        } else {
            ytmQueueHeader.setVisibility(View.VISIBLE);
        }

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With no item animator, the notifyDataSetChanged calls from the play and pause callbacks
        // redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        swipeHelper.attachToRecyclerView(recyclerView);
        headerDecorHelper.attachToRecyclerView(recyclerView);

        stickyHelper.attachToRecyclerView(recyclerView);
    }

    private void refreshAll() {
        refreshQueueList();
        hideEmptyView();
    }

    private void scrollToCurrent() {
        // For example, current index 8 places position 7 at the top edge with offset 0. Indexes of
        // 5 or less leave the scroll position unchanged.
        if (queueAdapter.getItemCount() > 0) {
            int pos = PlayQueueManager.getInstance().getCurrentIndex();
            if (pos > 5) {
                layoutManager.scrollToPositionWithOffset(pos - 1, 0);
            }
        }
    }

    private void hideEmptyView() {
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void refreshQueueList() {
        // Returns without work when the activity is gone or the list is not built yet, so a
        // broadcast that arrives early or late changes nothing.
        if (!ThreadUtils.isActivityAlive(getContext()) || recyclerView == null || queueAdapter == null) {
            return;
        }
        List<MusicItemInfo> finalData = collectQueueItems();
        // Replaces the adapter's tracks with a freshly built list each time, then updates the YTM
        // header with the lock-screen flag.
        queueAdapter.setTracks(finalData);
        ytmQueueHeader.updateUI(isFromLock());
    }

    private List<MusicItemInfo> collectQueueItems() {
        // Order: play-list items first, then a title entry and the mix list when allowed, falling
        // back to the playing item only when both are empty. For example, three play-list items
        // and two mix items give six entries, with the title at index 3.
        List<MusicItemInfo> finalData = new ArrayList<>();

        finalData.addAll(PlayQueueManager.getInstance().getPlayList());

        PlayQueue systemQueue = PlayQueueManager.getInstance().getCurrentQueue();
        if (systemQueue != null && !isFromVideoQueue() && systemQueue.supportMixMusic()) {
            // title item placed before the mix entries
            MusicItemInfo mixTitle = new MusicItemInfo();
            // The title entry is a bare MusicItemInfo with only its track set, to the localized
            // mix title.
            mixTitle.track = getString(StringRes.mixTitle);
            finalData.add(mixTitle);
            finalData.addAll(PlayQueueManager.getInstance().getMixMusicList());
        }

        if (CollectionUtils.isEmpty(finalData)) {
            // The playing item is added alone only if the manager returned nothing, so the list is
            // not left empty while something plays.
            if (MediaPlayer.getInstance().isPlaying() && MediaPlayer.getInstance().getCurrentItem() != null) {
                finalData.add(MediaPlayer.getInstance().getCurrentItem());
            }
        }
        return finalData;
    }

    private boolean isFromLock() {
        // Without arguments the flag is false, and Bundle.getBoolean also gives false for a
        // missing key; the two flags below follow the same rule.
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("isFromLock");
    }

    private boolean isFromVideoQueue() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("isFromVideoQueue");
    }

    private boolean showVideoHeader() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("showVideoHeader");
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so this refresh can touch the views
     * directly.
     */
    private class QueueChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshQueueList();
        }
    }
}
