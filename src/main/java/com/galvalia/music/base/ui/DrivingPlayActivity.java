/*
 * Provides a full-screen driving-mode player that shows the play queue as swipeable pages and
 * controls the shared MediaPlayer. onCreate needs a current item; it then builds the queue from
 * played items followed by pending items, plays the current item, and syncs the button states.
 * Swiping to a page plays that page's item. Player callbacks switch between the loading and
 * playing views and update the play button, while a local queue-changed broadcast reloads the
 * pager items. The listeners and receiver registered in onCreate are removed in onDestroy.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.SelectableSongAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import app.base.ToolbarBaseActivity;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.base.Framework;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import player.ParseListener;
import player.PlaybackStateListener;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DrivingPlayActivity extends ToolbarBaseActivity implements ParseListener, PlaybackStateListener {

    private ViewPager2 pager;
    private ImageView playButton;
    private ImageView shuffleIcon;
    private ImageView repeatIcon;
    private View loadingView;

    private View shuffleButton;
    private View repeatButton;

    private SelectableSongAdapter queueAdapter;
    /**
     * Null until registered in onCreate and null again after onDestroy unregisters it, so the null
     * check there also covers an early finish.
     */
    private QueueChangedReceiver queueReceiver;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityDrivingPlay);
        initViews();

        MusicItemInfo currentInfo = MediaPlayer.getInstance().getCurrentItem();
        // Finishes early when nothing is playing, before any listener or receiver is registered.
        if (currentInfo == null) {
            finish();
            return;
        }

        // Keeps the screen on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MediaPlayer.getInstance().addParseListener(this);
        MediaPlayer.getInstance().addPlayerListener(this);

        queueAdapter = new SelectableSongAdapter(this, buildQueue());
        pager.setAdapter(queueAdapter);
        // Keeps three pages on each side of the visible page built.
        pager.setOffscreenPageLimit(3);

        playItem(currentInfo);
        // The page callback is registered only after refreshState, so the first jump to the
        // current item does not call playItem again.
        refreshState();

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Every later page selection, including programmatic ones, starts playback of that
                // page's item.
                MusicItemInfo info = queueAdapter.getItem(position);
                playItem(info);
            }
        });

        queueReceiver = new QueueChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torlabex.action.music.queue.changed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(queueReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayer.getInstance().removeParseListener(this);
        MediaPlayer.getInstance().removePlayerListener(this);
        if (queueReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(queueReceiver);
            queueReceiver = null;
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean shouldShowMiniPlayer() {
        return false;
    }

    private void initViews() {
        pager = findViewById(ViewIds.viewPager);
        playButton = findViewById(ViewIds.playButton);
        shuffleIcon = findViewById(ViewIds.shuffleButton);
        repeatIcon = findViewById(ViewIds.repeatButton);
        loadingView = findViewById(ViewIds.loadingView);
        // These use the same ids as shuffleIcon and repeatIcon, so the click targets are the icons
        // themselves.
        shuffleButton = findViewById(ViewIds.shuffleButton);
        repeatButton = findViewById(ViewIds.repeatButton);
        shuffleButton.setOnClickListener(this::onShuffleClick);
        repeatButton.setOnClickListener(this::onRepeatClick);
        playButton.setOnClickListener(this::onPlayClick);
    }

    private void showPlayingState() {
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private List buildQueue() {
        // Played items come first, then pending ones; with 2 played and 3 pending there are 5
        // pages, and refreshState finds the current one by equality.
        List queue = new ArrayList();
        queue.addAll(PlayQueueManager.getInstance().getPlayedItems());
        queue.addAll(PlayQueueManager.getInstance().getPendingItems());
        return queue;
    }

    private void onShuffleClick(View view) {
        toggleShuffle();
    }

    private void onRepeatClick(View view) {
        cycleRepeatMode();
    }

    private void onPlayClick(View view) {
        togglePlay();
    }

    private void togglePlay() {
        // The state is flipped at once for feedback; onPlay, onPause and onStop later set it from
        // the player's real state.
        playButton.setSelected(!playButton.isSelected());
        MediaPlayer.getInstance().togglePlayPause();
    }

    private void cycleRepeatMode() {
        PlayQueueManager.getInstance().switchRepeatMode();
        // Passing true shows a toast naming the new mode.
        updateRepeatIcon(true);
    }

    private void toggleShuffle() {
        PlayQueueManager.getInstance().toggleShuffle();
        shuffleIcon.setSelected(PlayQueueManager.getInstance().isShuffle());
        // The toast reads the shuffle state after toggling, so it reports the new mode.
        ToastUtils.info(Framework.getContext(),
                PlayQueueManager.getInstance().isShuffle() ? StringIds.shuffleOn : StringIds.shuffleOff).show();
    }

    private void showLoadingState() {
        playButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorEvent(int errorCode) {
    }

    private void playItem(MusicItemInfo info) {
        MediaPlayer.getInstance().playWithMode(MediaPlayer.PlayTypeMode.MUSIC, info);
    }

    private void scrollToCurrentItem() {
        MusicItemInfo playingInfo = MediaPlayer.getInstance().getCurrentItem();
        // Linear search by equals. If the playing item is not in the queue, the pager stays where
        // it is.
        for (int i = 0; i < queueAdapter.getItemCount(); i++) {
            MusicItemInfo info = queueAdapter.getItem(i);
            if (info.equals(playingInfo)) {
                pager.setCurrentItem(i, false);
                break;
            }
        }
    }

    @Override
    public void onParseStart(MusicItemInfo info) {
        showLoadingState();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public void onParseSuccess(MusicItemInfo info) {
    }

    @Override
    public void onParseFail(MusicItemInfo info, int errorCode) {
    }

    @Override
    public void onPlayProgress(BaseSourceInfo sourceInfo, int duration, int position, int playableDuration) {
        // Progress ticks replace the spinner with the play button only once the player has stopped
        // loading.
        if (!MediaPlayer.getInstance().isLoading()) {
            showPlayingState();
        }
    }

    @Override
    public void onPlay(MusicItemInfo info) {
        playButton.setSelected(true);
        showPlayingState();
    }

    @Override
    public void onPause(MusicItemInfo info) {
        playButton.setSelected(false);
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onPlayCompleted(MusicItemInfo info, boolean hasNext) {
    }

    @Override
    public void onStop(MusicItemInfo info) {
        playButton.setSelected(false);
    }

    @Override
    public void onLoadingStatusChanged(boolean loading) {
    }

    // Repeat modes as reported by the play queue.
    private void updateRepeatIcon(boolean showTips) {
        // Only these three modes are handled, and any other value leaves the icon unchanged.
        // showTips is true only for user taps, so refreshState updates the icon silently.
        switch (PlayQueueManager.getInstance().getRepeatMode()) {
            case PlayQueueManager.MODE_REPEAT_LIST:
                repeatIcon.setImageResource(DrawableIds.icRepeatAll);
                if (showTips) {
                    ToastUtils.info(Framework.getContext(), StringIds.repeatAllTip).show();
                }
                break;
            case PlayQueueManager.MODE_REPEAT_ONE:
                repeatIcon.setImageResource(DrawableIds.icRepeatOne);
                if (showTips) {
                    ToastUtils.success(Framework.getContext(), StringIds.repeatOneTip).show();
                }
                break;
            case PlayQueueManager.MODE_ONCE:
                repeatIcon.setImageResource(DrawableIds.icRepeatOff);
                if (showTips) {
                    ToastUtils.info(Framework.getContext(), StringIds.repeatOffTip).show();
                }
                break;
        }
    }

    private void refreshState() {
        // Syncs every control from the player and queue, then moves the pager to the playing item
        // without animation.
        playButton.setSelected(MediaPlayer.getInstance().isPlaying());
        shuffleIcon.setSelected(PlayQueueManager.getInstance().isShuffle());
        updateRepeatIcon(false);
        scrollToCurrentItem();
    }

    private class QueueChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.torlabex.action.music.queue.changed".equals(action)) {
                // Rebuilds the whole page list from the queue. The pager position is not re-synced
                // here.
                queueAdapter.setItems(buildQueue());
            }
        }
    }
}
