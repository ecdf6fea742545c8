/*
 * Turns a flat list of playlist items into display rows and binds each row to a card that holds
 * one or two playlists. setItems stores the pair flag and rebuilds the rows through toRows.
 * bindRow then reads both the row list and that same flag, so the two are always changed together.
 * A tap on either half converts that half's item with convertPlaylist and opens its detail screen
 * through MusicNavigator.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class PlaylistPairAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds the PlaylistRow objects built by toRows, and stays null until setItems runs.
     */
    private List rows;
    /**
     * Read by both toRows and bindRow, and changed only inside setItems, right before the rows are
     * rebuilt.
     */
    private boolean pairMode;

    /**
     * Caches the views of both halves of one card. Sizing and text scaling run once here, when the
     * holder is created, not on each bind.
     */
    static class PlaylistPairViewHolder extends RecyclerView.ViewHolder {
        public ImageView firstArtwork;
        public TextView firstTitle;
        public TextView firstInfo;
        public ImageView secondArtwork;
        public TextView secondTitle;
        public TextView secondInfo;
        public View firstContainer;
        public View secondContainer;

        public PlaylistPairViewHolder(View itemView) {
            super(itemView);
            firstArtwork = itemView.findViewById(ViewIds.artwork);
            firstTitle = itemView.findViewById(ViewIds.title);
            firstInfo = itemView.findViewById(ViewIds.subtitle);
            secondArtwork = itemView.findViewById(ViewIds.second_artwork);
            secondTitle = itemView.findViewById(ViewIds.second_title);
            secondInfo = itemView.findViewById(ViewIds.second_subtitle);
            firstContainer = itemView.findViewById(ViewIds.first_container);
            secondContainer = itemView.findViewById(ViewIds.second_container);
            DensityUtils.setAspectRatio(firstArtwork, 2.4f, 1.0f);
            DensityUtils.setAspectRatio(secondArtwork, 2.4f, 1.0f);
            DensityUtils.scaleTextSize(firstTitle, 2.4f);
            DensityUtils.scaleTextSize(secondTitle, 2.4f);
            DensityUtils.scaleTextSize(firstInfo, 2.4f);
            DensityUtils.scaleTextSize(secondInfo, 2.4f);
        }
    }

    /**
     * first is set in every row that toRows builds. second stays null in single mode, and in the
     * last row when pair mode gets an odd number of items.
     */
    private static class PlaylistRow {
        public YTMItem first;
        public YTMItem second;
    }

    public PlaylistPairAdapter(Context context) {
        this.context = context;
    }

    // Groups items into rows of two when pair mode is on, otherwise one per row.
    private List toRows(List items) {
        List rows = new ArrayList();
        int step = pairMode ? 2 : 1;
        for (int i = 0; i < items.size(); i += step) {
            PlaylistRow row = new PlaylistRow();
            row.first = (YTMItem) items.get(i);
            // The bound check stops a trailing odd item from reading past the end. With five items
            // in pair mode, i takes 0, 2 and 4, giving rows (0,1), (2,3) and (4, none).
            if (pairMode && i < items.size() - 1) {
                row.second = (YTMItem) items.get(i + 1);
            }
            rows.add(row);
        }
        return rows;
    }

    private void openFirstPlaylist(PlaylistRow row, View anchor) {
        MusicNavigator.startPlaylistDetail(context, row.first.convertPlaylist());
    }

    private void openSecondPlaylist(PlaylistRow row, View anchor) {
        MusicNavigator.startPlaylistDetail(context, row.second.convertPlaylist());
    }

    /**
     * The flag is assigned first because toRows reads it to pick the step. Each call replaces all
     * rows and redraws the list.
     */
    public void setItems(List items, boolean pairMode) {
        this.pairMode = pairMode;
        this.rows = toRows(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(rows) ? 0 : rows.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((PlaylistPairViewHolder) holder, position);
    }

    public void bindRow(PlaylistPairViewHolder holder, int position) {
        PlaylistRow row = (PlaylistRow) rows.get(position);
        holder.firstTitle.setText(row.first.title);
        holder.firstInfo.setText(row.first.info);
        // With no artwork URL no load starts, so the image view is reset to the placeholder.
        if (!TextUtils.isEmpty(row.first.artwork)) {
            Glide.with(context).load(row.first.artwork).placeholder(DrawableIds.playlist_placeholder).into(holder.firstArtwork);
        } else {
            // Clearing cancels any load still pending for this recycled view, so that load cannot
            // later replace the placeholder with an earlier row's artwork.
            Glide.with(context).clear(holder.firstArtwork);
            holder.firstArtwork.setImageResource(DrawableIds.playlist_placeholder);
        }
        // Without a second item the second container is hidden.
        if (pairMode && row.second != null) {
            holder.secondContainer.setVisibility(View.VISIBLE);
            holder.secondTitle.setText(row.second.title);
            holder.secondInfo.setText(row.second.info);
            if (!TextUtils.isEmpty(row.second.artwork)) {
                Glide.with(context).load(row.second.artwork).placeholder(DrawableIds.playlist_placeholder).into(holder.secondArtwork);
            } else {
                Glide.with(context).clear(holder.secondArtwork);
                holder.secondArtwork.setImageResource(DrawableIds.playlist_placeholder);
            }
        } else {
            holder.secondContainer.setVisibility(View.GONE);
        }
        if (row.first != null) {
            // Listeners are set again on every bind because holders are recycled and the lambda
            // captures this row.
            holder.firstContainer.setOnClickListener((view) -> openFirstPlaylist(row, view));
        }
        if (row.second != null) {
            holder.secondContainer.setOnClickListener((view) -> openSecondPlaylist(row, view));
        } else {
            // Clearing the listener keeps a recycled holder from opening a playlist from the row
            // it showed before.
            holder.secondContainer.setOnClickListener(null);
        }
    }

    @Override
    public PlaylistPairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PlaylistPairViewHolder(inflater.inflate(LayoutIds.item_playlist_pair, parent, false));
    }
}
