/*
 * Lists PlayListInfo rows, each with a checkbox, and collects the checked playlists in
 * selectedPlaylists for the caller to read through getSelectedPlaylists; no listener is told of
 * changes. Binding takes the cover from the artwork URL or, failing that, from fixed drawables
 * chosen by playlist type or one reserved id. The count line's format depends on the same id and
 * the media type. Tapping a row toggles its checkbox, which records the change.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    private Context context;
    private List items;
    /**
     * Kept across setItems, so playlists chosen before a swap stay selected and show checked when
     * an equal item is bound again.
     */
    private List selectedPlaylists = new ArrayList();

    public PlaylistAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PlaylistViewHolder(inflater.inflate(LayoutIds.playlistSelectItem, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        bindPlaylist(holder, position);
    }

    @Override
    public int getItemCount() {
        return (null != items && items.isEmpty() == false ? items.size() : 0);
    }

    /**
     * Returns the adapter's own list, not a copy, so changing it changes which boxes are checked
     * on the next bind.
     */
    public List getSelectedPlaylists() {
        return selectedPlaylists;
    }

    public void bindPlaylist(PlaylistViewHolder holder, int pos) {
        PlayListInfo info = (PlayListInfo) items.get(pos);
        // The icon is hidden first, so it shows only in the last fallback branch below.
        holder.iconView.setVisibility(View.GONE);
        holder.titleView.setText(info.getName());
        holder.subtitleView.setText(getSubtitleText(info));

        // Artwork is loaded only for a non-empty URL on a playlist that is not a favourite;
        // everything else falls through to the fixed covers below.
        if (!TextUtils.isEmpty(info.getArtworkUrl()) && !info.isFavorite()) {
            Glide.with(context).load(info.getArtworkUrl()).placeholder(DrawableIds.playlistPlaceholder).into(holder.coverView);
        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so it cannot
            // overwrite the fixed cover.
            Glide.with(context).clear(holder.coverView);
            if (info.playListType == PlayListType.FAVORITE_MUSIC) {
                holder.coverView.setImageResource(DrawableIds.favoriteMusicCover);
            } else if (info.playListType == PlayListType.FAVORITE_VIDEO) {
                holder.coverView.setImageResource(DrawableIds.favoriteVideoCover);
            } else if (info.id == 2147483643L) {
                holder.coverView.setImageResource(DrawableIds.urlSaveCover);
            } else {
                // Playlists without artwork that match none of the cases above get an empty cover,
                // with the placeholder shown on the separate icon view instead.
                holder.coverView.setImageDrawable(null);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(DrawableIds.playlistPlaceholder);
            }
        }

        // The listener is detached while the box is set from selectedPlaylists, so restoring state
        // does not add or remove anything.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedPlaylists.contains(info));
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectChanged(info, buttonView, isChecked));
        holder.rowView.setOnClickListener(v -> onRowClick(holder, v));
    }

    private String getSubtitleText(PlayListInfo info) {
        int subtitleResId = StringIds.songCountFormat;
        // reserved playlist id that has its own cover and count text
        if (info.id == 2147483643L) {
            subtitleResId = StringIds.urlSaveCountFormat;
        } else {
            // Media type 1 switches to the video count format. For example, playlistMediaType 1
            // with songCount 5 gives videoCountFormat filled with 5.
            if (info.playlistMediaType == 1) {
                subtitleResId = StringIds.videoCountFormat;
            }
        }
        return context.getString(subtitleResId, info.songCount);
    }

    private void onSelectChanged(PlayListInfo info, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.selectedPlaylists.add(info);
        } else {
            // remove matches by equals and drops the first equal entry.
            this.selectedPlaylists.remove(info);
        }
    }

    private static void onRowClick(PlaylistViewHolder holder, View view) {
        // Toggling the box fires its listener, so row taps and box taps both go through
        // onSelectChanged.
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
    }

    static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView coverView;
        public View menuView;
        public CheckBox checkBox;
        public View rowView;

        public PlaylistViewHolder(View view) {
            super(view);
            iconView = view.findViewById(ViewIds.iconImage);
            titleView = view.findViewById(ViewIds.titleText);
            subtitleView = view.findViewById(ViewIds.countText);
            coverView = view.findViewById(ViewIds.playlistCover);
            menuView = view.findViewById(ViewIds.moreButton);
            checkBox = view.findViewById(ViewIds.checkBox);
            rowView = view.findViewById(ViewIds.itemRoot);
        }
    }
}
