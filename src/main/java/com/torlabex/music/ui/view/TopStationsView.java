/*
 * Shows a caller-supplied list of TRadioInfo radios in a horizontal list, with up to five recently
 * played radios moved to the front, and a see-all button that opens DeezerRadioListActivity with
 * the supplied list. Nothing is shown until updateData creates the adapter; before that, refreshes
 * and attach hooks do nothing because mAdapter is null. RADIO_CHANGED from ListenerRegistry
 * rebuilds the order from the stored list. The inner RadioAdapter listens to MediaPlayer to redraw
 * the playing indicator, and a tap either opens playback of the current item or starts the radio
 * and saves it as recent.
 */
package com.torlabex.music.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.thirdapi.TRadioInfo;
import com.galvalia.music.base.ui.view.PlayingView;
import com.galvalia.music.base.util.RadioPlayHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.music.ui.DeezerRadioListActivity;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.DensityUtils;

import player.PlaybackStateListener;
import player.PlayerUtils;
import player.PlaybackListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import radio.RadioConstants;
import radio.RadioQueryHelper;

import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.DrawableRes;

public class TopStationsView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private RadioAdapter mAdapter;
    private View mSeeAllVG;
    /**
     * The list exactly as passed to updateData, without the recent radios. Each refresh reorders a
     * fresh copy of it, and see-all sends it as is.
     */
    private List<TRadioInfo> mRadioInfoList;

    public TopStationsView(Context context) {
        this(context, null);
    }

    public TopStationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppLayouts.topStations, this);
        bindView(this);
    }

    // Moves up to 5 recently played radios to the front of the list.
    private List<TRadioInfo> appendRecentRadios(List<TRadioInfo> radios) {
        ArrayList<TRadioInfo> recentRadios = (ArrayList<TRadioInfo>) RadioQueryHelper.queryRadiosWithLimit(getContext(), "radio_type=2", null, 5);
        List<TRadioInfo> newRadios = new ArrayList<>(radios);
        // removeAll and addAll match entries by equals, so each radio appears once, with the
        // recent ones first: radios [A, B, C] and recent [C, D] give [C, D, A, B]. A recent radio
        // absent from radios is still added. radios must be non-null, because it is copied here.
        newRadios.removeAll(recentRadios);
        newRadios.addAll(0, recentRadios);
        return newRadios;
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(AppIds.topRecyclerView);
        mSeeAllVG = view.findViewById(AppIds.seeAll);

        mSeeAllVG.setOnClickListener(v -> onSeeAllClicked());
    }

    private void onSeeAllClicked() {
        Intent intent = new Intent(getContext(), DeezerRadioListActivity.class);
        intent.putExtra("title", getContext().getString(AppStrings.radioListTitle));
        // The cast picks the Serializable putExtra overload and throws ClassCastException if
        // updateData was given a List that is not an ArrayList.
        intent.putExtra("data", (ArrayList<TRadioInfo>) mRadioInfoList);
        getContext().startActivity(intent);
    }

    private void refreshData() {
        // Touches the adapter, so it is posted to the UI thread; before updateData runs, mAdapter
        // is null and the refresh does nothing.
        ThreadUtils.runOnUiThread(() -> {
            if (mAdapter != null) {
                mAdapter.setRadios(appendRecentRadios(mRadioInfoList));
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ListenerRegistry.getInstance().register(getContext(), mRefreshRunnable, RadioConstants.RADIO_CHANGED);
        if (mAdapter != null) {
            // Re-adds the player listener removed on detach; the player keeps one copy of it.
            mAdapter.onAttachedToRecyclerView(mRecyclerView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ListenerRegistry.getInstance().unregister(getContext(), mRefreshRunnable);
        if (mAdapter != null) {
            mAdapter.onDetachedFromRecyclerView(mRecyclerView);
        }
    }

    /**
     * May be called again; each call builds a new layout manager and a new adapter.
     * RecyclerView.setAdapter calls onDetachedFromRecyclerView on the old adapter and
     * onAttachedToRecyclerView on the new one, which moves the player listener to the new adapter.
     */
    public void updateData(List<TRadioInfo> radioInfoList) {
        mRadioInfoList = radioInfoList;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new RadioAdapter(getContext(), appendRecentRadios(mRadioInfoList));
        mRecyclerView.setAdapter(mAdapter);
    }

    private Runnable mRefreshRunnable = () -> {
        refreshData();
    };

    /**
     * Uses a raw List; bindItem casts each entry to TRadioInfo, so the list must hold only
     * TRadioInfo.
     */
    class RadioAdapter extends RecyclerView.Adapter {
        private List radios;
        private Context context;

        public RadioAdapter(Context context, List data) {
            this.context = context;
            radios = data;
        }

        @Override
        public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new RadioViewHolder(inflater.inflate(AppLayouts.radioItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RadioViewHolder) holder, position);
        }


        /**
         * A radio counts as playing only while the player is playing and the current queue's
         * unique id equals the radio's key; a paused player or a different queue gives false.
         */
        private boolean isPlayingRadio(TRadioInfo info) {
            if (!MediaPlayer.getInstance().isPlaying()) {
                return false;
            }
            PlayQueue currentQueue = PlayQueueManager.getInstance().getCurrentQueue();
            if (currentQueue != null) {
                return currentQueue.getUniqueId().equals(info.getKey());
            }
            return false;
        }

        private void onRadioClicked(TRadioInfo info, View itemView) {
            // Tapping the radio that is already playing opens playback of the current item instead
            // of restarting it. Any other radio is started and saved as recent, so it moves to the
            // front on the next appendRecentRadios call.
            if (isPlayingRadio(info)) {
                MusicItemInfo currentItem = MediaPlayer.getInstance().getCurrentItem();
                PlayerUtils.startPlayback(context, currentItem);
            } else {
                RadioPlayHelper.playDeezerRadio(context, info);
                RadioQueryHelper.saveRecentRadio(context, info);
            }
        }

        public void bindItem(RadioViewHolder holder, int position) {
            TRadioInfo info = (TRadioInfo) radios.get(position);
            Glide.with(context)
                    .load(MusicUtils.getRadioImagePath(position + 1))
                    .placeholder(DrawableRes.placeholder)
                    .into(holder.cover);
            holder.title.setText(info.title);
            // Rebinding after notifyDataSetChanged is what turns the playing indicator on or off.
            if (isPlayingRadio(info)) {
                holder.playingView.start();
                holder.playingView.setVisibility(View.VISIBLE);
            } else {
                holder.playingView.stop();
                holder.playingView.setVisibility(View.GONE);
            }
            // Set on each bind so that a recycled holder's listener uses the radio now at this
            // position.
            holder.cover.setOnClickListener(v -> onRadioClicked(info, v));
        }

        public void setRadios(List radios) {
            this.radios = radios;
            notifyDataSetChanged();
        }

        class RadioViewHolder extends RecyclerView.ViewHolder {
            public ImageView cover;
            public TextView title;
            public PlayingView playingView;

            public RadioViewHolder(View view) {
                super(view);
                cover = view.findViewById(AppIds.cover);
                title = view.findViewById(AppIds.title);
                playingView = view.findViewById(AppIds.playingView);

                // Sized once per holder at creation, not on each bind.
                DensityUtils.setAspectRatio(cover, 2.5f, 1.0f);
                DensityUtils.scaleTextSize(title, 2.5f);
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives no items.
            return CollectionUtils.isEmpty(radios) ? 0 : radios.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            MediaPlayer.getInstance().addPlayerListener(playStatusListener);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            MediaPlayer.getInstance().removePlayerListener(playStatusListener);
        }

        /**
         * onPlay redraws all rows at once, while onPause and onClose redraw after 500 ms through
         * ThreadUtils.postDelayed.
         */
        private PlaybackStateListener playStatusListener = new PlaybackListenerAdapter() {
            @Override
            public void onPlay(MusicItemInfo item) {
                notifyDataSetChanged();
            }

            @Override
            public void onPause(MusicItemInfo item) {
                ThreadUtils.postDelayed(this::refreshOnPause, 500);
            }

            @Override
            public void onClose() {
                ThreadUtils.postDelayed(this::refreshOnClose, 500);
            }

            private void refreshOnPause() {
                notifyDataSetChanged();
            }

            private void refreshOnClose() {
                notifyDataSetChanged();
            }
        };
    }
}
