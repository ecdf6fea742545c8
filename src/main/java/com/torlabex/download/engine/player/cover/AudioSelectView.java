/*
 * Shows the player's audio tracks as a single-choice list and switches the player to the tapped
 * one. The constructor reads the track list and the current track from the MediaPlayer singleton
 * once, finds the current track's position by equals() and gives both to TrackAdapter. A tap tells
 * the player, moves the check mark by rebinding every row and then informs the optional listener.
 */
package com.torlabex.download.engine.player.cover;

import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.kk.taurus.playerbase.player.AudioTrack;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SubtitleUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.List;

public class AudioSelectView extends LinearLayout {
    private OnAudioTrackSelectedListener mOnAudioTrackSelectedListener;
    public AudioSelectView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(LayoutIds2.audio_select_view, this);

        RecyclerViewForEmpty recyclerView = findViewById(ViewIds.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        // Read once here; tracks the player gains later do not appear until a new view is built.
        List<AudioTrack> tracks = MediaPlayer.getInstance().getAudioTracks();
        TrackAdapter adapter = new TrackAdapter(tracks, getSelectIndex(tracks));
        recyclerView.setEmptyView(LayoutInflater.from(context).inflate(LayoutIds2.audio_empty_view, null));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private int getSelectIndex(List<AudioTrack> tracks) {
        // Stays -1 when the list is null or empty or no entry equals the current track, and then
        // no row is marked.
        int selectedIndex = -1;
        if (!CollectionUtils.isEmpty(tracks)) {
            AudioTrack selectedTrack = MediaPlayer.getInstance().getAudioTrack();
            for (int i = 0; i < tracks.size(); ++i) {
                // The first equal entry wins, e.g. with tracks [A, B, C] and B current the result
                // is 1.
                if (tracks.get(i).equals(selectedTrack)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectedIndex;
    }

    /**
     * May be set after construction, because the adapter reads the field only when a row is
     * tapped.
     */
    public void setOnAudioSelectedListener(OnAudioTrackSelectedListener l) {
        mOnAudioTrackSelectedListener = l;
    }

    /**
     * Inner rather than static so selectTrack can reach the enclosing view's listener field.
     */
    class TrackAdapter extends RecyclerView.Adapter {
        private List<AudioTrack> tracks;
        /**
         * Position of the checked row, or -1 for none; only selectTrack moves it.
         */
        private int selectedIndex;
        public TrackAdapter(List<AudioTrack> tracks, int selectedIndex) {
            this.tracks = tracks;
            this.selectedIndex = selectedIndex;
        }

        private void selectTrack(AudioTrack audioTrack, int position, View v) {
            MediaPlayer.getInstance().selectAudioTrack(audioTrack);
            selectedIndex = position;
            // Rebinds all rows so the old row loses its check and the new one gains it; refreshing
            // only the new position would leave two rows marked.
            notifyDataSetChanged();

            // Called after the player's selectAudioTrack call has returned.
            if (mOnAudioTrackSelectedListener != null) {
                mOnAudioTrackSelectedListener.onAudioTrackSelected(audioTrack);
            }
        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new TrackViewHolder(inflater.inflate(LayoutIds2.audio_track_item, parent, false));
        }

        public void bindTrack(TrackViewHolder holder, int position) {
            AudioTrack track = tracks.get(position);
            holder.nameTV.setText(SubtitleUtils.getTrackName(track));

            holder.container.setSelected(position == selectedIndex);
            holder.checkIV.setVisibility(position == selectedIndex ? VISIBLE : GONE);
            // The click captures the track and position of this bind.
            holder.container.setOnClickListener(v -> selectTrack(track, position, v));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so bindTrack is never reached with no list.
            if (tracks == null || tracks.size() == 0) {
                return 0;
            }
            return tracks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTrack((TrackViewHolder) holder, position);
        }

        class TrackViewHolder extends RecyclerView.ViewHolder {
            public TextView nameTV;
            public ImageView checkIV;
            public View container;

            public TrackViewHolder(View itemView) {
                super(itemView);
                nameTV = itemView.findViewById(ViewIds.name_tv);
                checkIV = itemView.findViewById(ViewIds.check_iv);
                container = itemView.findViewById(ViewIds.container);
            }
        }
    }

    public interface OnAudioTrackSelectedListener {
        void onAudioTrackSelected(AudioTrack track);
    }
}
