/*
 * Shows an artist's albums as a horizontal strip of cards. `updateData` hides the section for a
 * null or empty list. Otherwise it installs a fresh horizontal layout manager and adapter over the
 * given list and shows the section. Each card loads its artwork with Glide behind a placeholder
 * and shows the album name. Tapping the artwork converts the album to a playlist record tagged
 * with the source "apple" and opens the playlist detail screen through `MusicNavigator`.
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
import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;

public class ArtistSingleAlbumView extends LinearLayout {
    private RecyclerView mRecyclerView;

    public ArtistSingleAlbumView(Context context) {
        this(context, null);
    }

    public ArtistSingleAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.artistSingleAlbum, this);
        bindView(this);
    }

    private void bindView(View root) {
        mRecyclerView = root.findViewById(ViewIds.recyclerView);
    }

    public void updateData(List<AlbumInfo> albums) {
        if (CollectionUtils.isEmpty(albums)) {
            setVisibility(GONE);
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // A new adapter is created on each call and holds the caller's list directly.
        SingleAlbumAdapter adapter = new SingleAlbumAdapter(getContext(), albums);
        mRecyclerView.setAdapter(adapter);

        setVisibility(VISIBLE);
    }

    class SingleAlbumAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<AlbumInfo> albums;

        public SingleAlbumAdapter(Context context, List<AlbumInfo> albums) {
            this.context = context;
            this.albums = albums;
        }

        @Override
        public SingleAlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new AlbumViewHolder(layoutInflater.inflate(LayoutIds.albumItem, parent, false));
        }

        /**
         * Source is set after conversion, so it overrides whatever `convert2Playlist` put there.
         * Every album opened from this strip is therefore treated as coming from "apple".
         */
        private TPlaylistInfo toPlaylist(AlbumInfo albumInfo) {
            TPlaylistInfo item = albumInfo.convert2Playlist();
            item.source = "apple";
            return item;
        }
        private void openAlbum(AlbumInfo item, View view) {
            MusicNavigator.startPlaylistDetailFromInfo(context, toPlaylist(item));
        }

        public void bindItem(AlbumViewHolder viewHolder, int position) {
            AlbumInfo item = albums.get(position);

            Glide.with(context)
                    .load(item.artworkUrl)
                    .placeholder(DrawableIds.artworkPlaceholder)
                    .into(viewHolder.artworkView);
            viewHolder.titleView.setText(item.name);

            // Taps are only handled on the artwork. The item is captured per bind, so a recycled
            // holder opens the album it currently shows.
            viewHolder.artworkView.setOnClickListener(v -> openAlbum(item, v));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return CollectionUtils.isEmpty(albums) ? 0 : albums.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because `onCreateViewHolder` only creates `AlbumViewHolder`
            // instances.
            bindItem((AlbumViewHolder) holder, position);
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder {
            public ImageView artworkView;
            public TextView titleView;

            public AlbumViewHolder(View itemView) {
                super(itemView);
                artworkView = itemView.findViewById(ViewIds.artworkIV);
                titleView = itemView.findViewById(ViewIds.nameTV);
                // Runs once per holder at creation, not on every bind.
                DensityUtils.setAspectRatio(artworkView, 2.5f, 1.0f);
                DensityUtils.scaleTextSize(titleView, 2.5f);
            }
        }
    }
}
