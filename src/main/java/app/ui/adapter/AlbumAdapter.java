/*
 * Shows albums in a RecyclerView, where each row binds an AlbumInfo's artwork, name and artist.
 * Tapping the cover converts the album to a playlist and opens its detail screen through
 * MusicNavigator. The list passed in is held as is and read by position on every bind. setItems
 * swaps the list and redraws all rows, while setShowSubtitle only affects rows bound after the
 * call.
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

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.AlbumInfo;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private Context context;
    private List items;
    private boolean showSubtitle = true;

    public AlbumAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AlbumViewHolder(inflater.inflate(LayoutIds.albumItem, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        bindAlbum(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing, and an empty one also yields zero.
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    public void bindAlbum(AlbumViewHolder holder, int pos) {
        // Items are cast to AlbumInfo, so the list must hold only that type.
        AlbumInfo albumInfo = (AlbumInfo) items.get(pos);
        if (!TextUtils.isEmpty(albumInfo.artworkUrl)) {
            Glide.with(context).load(albumInfo.artworkUrl).placeholder(DrawableIds.coverPlaceholder).into(holder.coverView);
        } else {
            // With no artwork, any Glide request still pending for this recycled view is cleared
            // first, so it cannot later put the previous album's cover over the placeholder.
            Glide.with(context).clear(holder.coverView);
            holder.coverView.setImageResource(DrawableIds.coverPlaceholder);
        }

        holder.titleView.setText(albumInfo.name);
        holder.subtitleView.setText(albumInfo.artist);
        // The artist line is hidden when the adapter-wide flag is off or the artist is empty; for
        // example, showSubtitle true with an empty artist still gives GONE.
        holder.subtitleView.setVisibility(!showSubtitle || TextUtils.isEmpty(albumInfo.artist) ? View.GONE : View.VISIBLE);

        // The listener is set on the cover only, not the whole row, and captures this bind's
        // album, so a recycled holder opens the album it now shows.
        holder.coverView.setOnClickListener(v -> {
            onAlbumClick(albumInfo, v);
        });
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private void onAlbumClick(AlbumInfo album, View view) {
        MusicNavigator.startPlaylistDetailFromInfo(context, album.convert2Playlist());
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView subtitleView;

        public AlbumViewHolder(View view) {
            super(view);
            coverView = view.findViewById(ViewIds.coverImage);
            titleView = view.findViewById(ViewIds.nameText);
            subtitleView = view.findViewById(ViewIds.artistText);
            // Text scaling is applied once per holder at creation, not on each bind.
            DensityUtils.scaleTextSize(titleView, 2);
            DensityUtils.scaleTextSize(subtitleView, 2);
        }
    }
}
