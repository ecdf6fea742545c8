/*
 * Shows recently played songs from RecentPlayedCache in a horizontal list, with a see-all group
 * and an action icon that both open RecentPlayActivity. The list reloads when the view attaches
 * and on each HomeDataChangedEvent, while MediaPlayer callbacks only redraw the existing rows 500
 * ms later. EventBus and player registration happen in onAttachedToWindow and are undone in
 * onDetachedFromWindow, so the two methods must stay paired. Scrolling reveals the action icon,
 * and a delayed message to mHandler hides it again.
 */
package com.torlabex.music.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapter.SongListAdapter;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.music.event.HomeDataChangedEvent;
import com.torlabex.music.ui.song.RecentPlayActivity;
import com.torlabex.music.util.RecentPlayedCache;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.HorizontalSpacingItemDecoration;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import player.PlaybackStateListener;
import player.PlaybackListenerAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import res.AppIds;
import res.AppLayouts;

public class MusicRecentItemView extends LinearLayout {

    private RecyclerViewForEmpty mRecyclerView;
    private SongListAdapter mAdapter;

    private View mSeeAllVG;
    private View mActionIV;

    // Hides the action icon once scrolling has settled for a while.
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mActionIV.setVisibility(GONE);
        }
    };

    public MusicRecentItemView(Context context) {
        this(context, null);
    }

    public MusicRecentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppLayouts.recentItem, this);
        bindView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new HorizontalSpacingItemDecoration(10, HorizontalSpacingItemDecoration.SpacingDirection.RIGHT));
        // Starts with an empty list; rows arrive from refreshData once the view attaches.
        mAdapter = new SongListAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each settle posts message 1010 to hide the icon in 1500 ms. onScrolled removes
                // that message when a new scroll reveals the icon, so the icon stays while the
                // user keeps scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mHandler.sendEmptyMessageDelayed(1010, 1500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only a scroll toward the end of more than 20 px in one callback shows the icon,
                // and only while the see-all group is not shown. A dx of 25 with see-all hidden
                // shows the icon and cancels the pending hide, while a dx of 15 or a negative dx
                // changes nothing. isShown also turns false once hideSeeAllView hides the group.
                if (dx > 20 && !mSeeAllVG.isShown()) {
                    mActionIV.setVisibility(VISIBLE);
                    mHandler.removeMessages(1010);
                }
            }
        });
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(AppIds.recyclerView);
        mSeeAllVG = view.findViewById(AppIds.seeAll);
        mActionIV = view.findViewById(AppIds.actionIv);
        mSeeAllVG.setOnClickListener(v -> showAll());
        mActionIV.setOnClickListener(v -> showAll());
    }

    private void refreshData() {
        mAdapter.updateItems(RecentPlayedCache.getRecentMusic());
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the adapter is updated there
     * whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(HomeDataChangedEvent evt) {
        refreshData();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshData();
        MediaPlayer.getInstance().addPlayerListener(mOnPlayStatusChangedListener);
        if (mAdapter != null) {
            mAdapter.onAttachedToRecyclerView(mRecyclerView);
        }
        // EventBus rejects a second register of the same subscriber, so this relies on each attach
        // being matched by the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MediaPlayer.getInstance().removePlayerListener(mOnPlayStatusChangedListener);
        if (mAdapter != null) {
            mAdapter.onDetachedFromRecyclerView(mRecyclerView);
        }
        EventBus.getDefault().unregister(this);
    }

    public void hideSeeAllView() {
        mSeeAllVG.setVisibility(GONE);
    }

    private void showAll() {
        Intent intent = new Intent(getContext(), RecentPlayActivity.class);
        intent.putExtra("mediaType", 2);
        getContext().startActivity(intent);
    }

    /**
     * Each of the four handled events schedules a full notifyDataSetChanged 500 ms later through
     * ThreadUtils.postDelayed, so the rows are redrawn with the playback state current at that
     * moment.
     */
    private PlaybackStateListener mOnPlayStatusChangedListener = new PlaybackListenerAdapter() {
        @Override
        public void onPlay(MusicItemInfo item) {
            ThreadUtils.postDelayed(this::refreshOnPlay, 500);
        }

        @Override
        public void onPause(MusicItemInfo item) {
            ThreadUtils.postDelayed(this::refreshOnPause, 500);
        }

        @Override
        public void onStop(MusicItemInfo item) {
            ThreadUtils.postDelayed(this::refreshOnStop, 500);
        }

        @Override
        public void onClose() {
            ThreadUtils.postDelayed(this::refreshOnClose, 500);
        }

        private void refreshOnPlay() {
            mAdapter.notifyDataSetChanged();
        }

        private void refreshOnPause() {
            mAdapter.notifyDataSetChanged();
        }

        private void refreshOnClose() {
            mAdapter.notifyDataSetChanged();
        }

        private void refreshOnStop() {
            mAdapter.notifyDataSetChanged();
        }
    };
}
