/*
 * Shows a horizontal strip of recently played videos from RecentPlayedCache and keeps it current
 * while the view is attached to a window. The constructor inflates the layout, binds the child
 * views, applies the showTitle attribute and installs an empty MediaListAdapter.
 * onAttachedToWindow fills the list and subscribes to the player and to EventBus, and
 * onDetachedFromWindow removes both subscriptions. Playback callbacks and HomeDataChangedEvent
 * cause adapter refreshes, and both the action button and the view-all button open
 * RecentPlayActivity.
 */
package com.torlabex.music.ui.view;

import app.dialog2.NoticeDialog;
import app.music.adapter.MediaListAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.music.event.HomeDataChangedEvent;
import com.torlabex.music.ui.song.RecentPlayActivity;
import com.torlabex.music.util.RecentPlayedCache;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import player.PlaybackListenerAdapter;
import player.PlaybackStateListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.AppStyleables;

public class VideoRecentItemView extends LinearLayout {
    private RecyclerViewForEmpty mRecyclerView;
    private View mActionIV;
    private View titleVG;
    private View mViewAllBtn;
    private View mIncognitoIV;
    private ImageView incognitoIV;
    private MediaListAdapter mAdapter;
    // Hides the action button once a delayed message arrives after scrolling stops
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message hides the button, whatever its what value; the only sender is the scroll
            // listener, which exists only when showTitle is false.
            mActionIV.setVisibility(View.GONE);
        }
    };

    /**
     * Each callback waits 500 ms and then redraws the whole list with notifyDataSetChanged, so
     * rows can show the new playback state; all four refresh methods do the same work, and the
     * listener is registered only between attach and detach.
     */
    private PlaybackStateListener mOnPlayStatusChangedListener = new PlaybackListenerAdapter() {
        @Override
        public void onPlay(MusicItemInfo musicItem) {
            ThreadUtils.postDelayed(this::refreshOnPlay, 500);
        }

        @Override
        public void onPause(MusicItemInfo musicItem) {
            ThreadUtils.postDelayed(this::refreshOnPause, 500);
        }

        @Override
        public void onStop(MusicItemInfo musicItem) {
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

        private void refreshOnStop() {
            mAdapter.notifyDataSetChanged();
        }

        private void refreshOnClose() {
            mAdapter.notifyDataSetChanged();
        }
    };

    public VideoRecentItemView(Context context) {
        this(context, null);
    }

    public VideoRecentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation must come before bindView, because bindView looks the children up inside the
        // inflated layout, which is attached to this LinearLayout.
        LayoutInflater.from(context).inflate(AppLayouts.video_recent_item_view, this);
        bindView(this);

        // The icon starts in the player's current incognito state, so it is correct before any
        // click.
        incognitoIV.setSelected(MediaPlayer.isIncognito());

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.VideoRecentItemView);
        // showTitle is false when the attribute is absent, which hides the title row and turns on
        // the scroll-driven action button below.
        boolean showTitle = typedArray.getBoolean(AppStyleables.VideoRecentItemView_showTitle, false);
        titleVG.setVisibility(showTitle ? VISIBLE : GONE);
        if (showTitle && Framework.getConfig().supportTMDB()) {
            ((TextView) findViewById(AppIds.title_tv)).setText(AppStrings.title_tmdb);
        }
        // The TypedArray is recycled once both reads are done and must not be used after this.
        typedArray.recycle();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list; refreshData fills it on each attach.
        mAdapter = new MediaListAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        if (!showTitle) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Once scrolling stops, the action button is hidden 1500 ms later unless a
                        // new rightward scroll cancels the message first.
                        mHandler.sendEmptyMessageDelayed(1010, 1500);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example: a scroll step with dx 30 shows the button and cancels any pending
                    // hide; a step with dx 10, or a leftward step with negative dx, changes
                    // neither.
                    if (dx > 20) {
                        mActionIV.setVisibility(View.VISIBLE);
                        mHandler.removeMessages(1010);
                    }
                }
            });
        }
    }

    private void bindView(View root) {
        mRecyclerView = root.findViewById(AppIds.recycler_view);
        mActionIV = root.findViewById(AppIds.action_iv);
        titleVG = root.findViewById(AppIds.title_vg);
        incognitoIV = root.findViewById(AppIds.incognito_iv);
        mViewAllBtn = root.findViewById(AppIds.view_all_btn);
        // mIncognitoIV and incognitoIV are found by the same id, so the click listener and the
        // selection state refer to the same view.
        mIncognitoIV = root.findViewById(AppIds.incognito_iv);

        mActionIV.setOnClickListener(v -> showHistory());
        mViewAllBtn.setOnClickListener(v -> showHistory());
        mIncognitoIV.setOnClickListener(v -> onIncognitoClicked());
    }

    private void onIncognitoClicked() {
        // Selection is flipped first and the new value is then passed to MediaPlayer, so the icon
        // and the player keep the same state.
        incognitoIV.setSelected(!incognitoIV.isSelected());
        MediaPlayer.setIncognito(incognitoIV.isSelected());
        // showGuide is called with true and markGuide with false for the same key, so once the
        // notice dialog has appeared the guide is marked off for later clicks.
        if (SharePreferenceManager.showGuide("key_privacy_mode", true)) {
            new NoticeDialog(getContext()).show();
            SharePreferenceManager.markGuide("key_privacy_mode", false);
        }
    }

    private void refreshData() {
        // Replaces the adapter's items with the cache's current list of recent videos; this runs
        // on every attach and on every HomeDataChangedEvent.
        mAdapter.updateItems(RecentPlayedCache.getRecentVideos());
    }

    private void showHistory() {
        Intent intent = new Intent(getContext(), RecentPlayActivity.class);
        // Both the action button and the view-all button use this intent, with "mediaType" set to
        // 0.
        intent.putExtra("mediaType", 0);
        getContext().startActivity(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The list is reloaded on every attach, so anything played while the view was detached
        // appears when it returns.
        refreshData();
        MediaPlayer.getInstance().addPlayerListener(mOnPlayStatusChangedListener);
        if (mAdapter != null) {
            // The adapter is told about the attach by hand; onDetachedFromWindow makes the
            // matching onDetachedFromRecyclerView call.
            mAdapter.onAttachedToRecyclerView(mRecyclerView);
        }
        // Registration is paired with the unregister in onDetachedFromWindow; EventBus throws if
        // the same subscriber is registered twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(HomeDataChangedEvent event) {
        refreshData();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listener stops delayed refreshes from being scheduled for a detached view.
        MediaPlayer.getInstance().removePlayerListener(mOnPlayStatusChangedListener);
        if (mAdapter != null) {
            mAdapter.onDetachedFromRecyclerView(mRecyclerView);
        }
        EventBus.getDefault().unregister(this);
    }
}
