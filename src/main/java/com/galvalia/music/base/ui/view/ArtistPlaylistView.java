/*
 * Shows an artist's playlists as a horizontal strip of cards. `updateData` hides the section for a
 * null or empty list. Otherwise, on every call, it installs a new horizontal layout manager and a
 * new adapter built over the given list, then shows the section. Each card loads its artwork with
 * Glide behind a placeholder and shows the playlist name. Tapping the artwork opens the playlist
 * detail screen through `MusicNavigator`.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;

public class ArtistPlaylistView extends LinearLayout {
    private RecyclerView mRecyclerView;

    public ArtistPlaylistView(Context context) {
        this(context, null);
    }

    public ArtistPlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.artistPlaylist, this);
        bindView(this);
    }

    private void bindView(View root) {
        mRecyclerView = root.findViewById(ViewIds.recyclerView);
    }

    public void updateData(List<TPlaylistInfo> playlists) {
        // Returning early leaves any earlier adapter attached but hidden.
        if (CollectionUtils.isEmpty(playlists)) {
            setVisibility(GONE);
            return;
        }

        // A new manager and adapter are created on each call instead of updating the old ones, so
        // scroll position is not carried over.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        PlaylistAdapter playlistAdapter = new PlaylistAdapter(getContext(), playlists);
        mRecyclerView.setAdapter(playlistAdapter);

        setVisibility(VISIBLE);
    }

    /**
     * Uses the raw `RecyclerView.Adapter` type, so binding has to cast the holder itself.
     */
    class PlaylistAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<TPlaylistInfo> playlists;

        public PlaylistAdapter(Context context, List<TPlaylistInfo> playlists) {
            this.context = context;
            // Keeps the list it is given rather than a copy, so later changes to that list reach
            // the adapter.
            this.playlists = playlists;
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new PlaylistViewHolder(layoutInflater.inflate(LayoutIds.artistPlaylistItem, parent, false));
        }

        private void openPlaylist(TPlaylistInfo item, View view) {
            MusicNavigator.startPlaylistDetailFromInfo(context, item);
        }

        public void bindItem(PlaylistViewHolder viewHolder, int position) {
            TPlaylistInfo item = playlists.get(position);
            Glide.with(context)
                    .load(item.artworkUrl)
                    .placeholder(DrawableIds.artworkPlaceholder)
                    .into(viewHolder.artworkView);
            viewHolder.titleView.setText(item.name);

            // Only the artwork responds to taps; the title does not.
            viewHolder.artworkView.setOnClickListener(v -> openPlaylist(item, v));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items rather than failing.
            return CollectionUtils.isEmpty(playlists) ? 0 : playlists.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because `onCreateViewHolder` only creates `PlaylistViewHolder`
            // instances.
            bindItem((PlaylistViewHolder) holder, position);
        }

        class PlaylistViewHolder extends RecyclerView.ViewHolder {
            public ImageView artworkView;
            public TextView titleView;

            public PlaylistViewHolder(View itemView) {
                super(itemView);
                artworkView = itemView.findViewById(ViewIds.artworkIV);
                titleView = itemView.findViewById(ViewIds.nameTV);
                // Sizing is applied once, when the holder is created, so rebinding a recycled
                // holder does not repeat it.
                DensityUtils.setAspectRatio(artworkView, 2.5f, 1.0f);
                DensityUtils.scaleTextSize(titleView, 2.5f);
            }
        }
    }
}
