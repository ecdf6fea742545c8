/*
 * Shows AlbumInfo rows in a RecyclerView and lets the user pick one of them. onBindViewHolder
 * casts the holder and passes it to bindAlbum, which loads the artwork with Glide, fills the title
 * and subtitle, marks the row whose position matches selectedPosition, and sets the click handler.
 * A click stores the position, informs the listener and rebinds every row so the old indicator
 * clears. setAlbums replaces the list and resets the selection to -1, which getSelectedAlbum
 * treats as nothing selected.
 */
package app.ui.adapter;

import callback.OnItemSelectListener;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

public class AlbumAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private List albums;
    private OnItemSelectListener listener;
    /**
     * -1 means no row is selected. getSelectedAlbum checks for this value and setAlbums restores
     * it.
     */
    private int selectedPosition = -1;

    public AlbumAdapter2(Context context, List albums) {
        this.context = context;
        this.albums = albums;
    }

    private void onAlbumClick(int pos, AlbumInfo albumInfo, View view) {
        selectedPosition = pos;
        if (listener != null) {
            listener.onItemSelected(albumInfo);
        }
        // A full refresh is needed because both the previously selected row and the new one must
        // rebind to update their indicators.
        notifyDataSetChanged();
    }

    public AlbumInfo getSelectedAlbum() {
        // The size check stops a stored position from throwing when the list it points into now
        // has fewer items.
        if (selectedPosition != -1 && albums.size() > selectedPosition) {
            return (AlbumInfo) albums.get(selectedPosition);
        }
        return null;
    }

    public void bindAlbum(AlbumViewHolder holder, int pos) {
        AlbumInfo info = (AlbumInfo) albums.get(pos);
        if (!TextUtils.isEmpty(info.artworkUrl)) {
            Glide.with(context).load(info.artworkUrl).placeholder(DrawableIds.ic_cover_placeholder).into(holder.coverView);
        } else {
            // Clearing the recycled view cancels any earlier row's pending load, so that artwork
            // cannot arrive later and replace the placeholder.
            Glide.with(context).clear(holder.coverView);
            holder.coverView.setImageResource(DrawableIds.ic_cover_placeholder);
        }

        holder.titleView.setText(info.name);

        // The subtitle is built only once and written back into the AlbumInfo, so later binds
        // reuse it. For example, with 12 songs and no release date it becomes the album label, " •
        // ", then the songs_count text for 12.
        if (TextUtils.isEmpty(info.description)) {
            List list = new ArrayList();
            list.add(Framework.getContext().getString(StringIds.album));
            if (info.numOfSongs > 0) {
                list.add(Framework.getContext().getString(StringIds.songs_count, info.numOfSongs));
            }
            if (!TextUtils.isEmpty(info.releaseDate)) {
                list.add(info.releaseDate);
            }
            info.description = String.join(" \u2022 ", list);
        }
        holder.subtitleView.setText(info.description);
        holder.selectedIcon.setSelected(pos == selectedPosition);

        // The lambda captures pos and info from this bind. Every notifyDataSetChanged rebinds, so
        // the captured position stays current.
        holder.clickArea.setOnClickListener(v -> onAlbumClick(pos, info, v));
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.item_album_select, parent, false);
        return new AlbumViewHolder(view);
    }

    public void setOnAlbumClickListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setAlbums(List albums) {
        this.albums = albums;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives 0, so the adapter can be attached before any albums arrive.
        return albums == null || albums.size() == 0 ? 0 : albums.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbum((AlbumViewHolder)holder, position);
    }

    /**
     * Looks up the item_album_select views once per holder, so binds do not repeat findViewById.
     */
    static class AlbumViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView selectedIcon;
        public View clickArea;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(ViewIds.album_cover);
            titleView = itemView.findViewById(ViewIds.album_name);
            subtitleView = itemView.findViewById(ViewIds.description);
            selectedIcon = itemView.findViewById(ViewIds.select_indicator);
            clickArea = itemView.findViewById(ViewIds.item_root);
        }
    }
}
