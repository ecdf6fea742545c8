/*
 * Shows a list of artists in a RecyclerView, each row with an avatar image and a name.
 * onCreateViewHolder inflates a row, onBindViewHolder passes it to bindArtist to fill, and a tap
 * on the avatar hands that row's ArtistInfo to MusicNavigator to open the artist detail screen.
 * The adapter keeps a reference to the caller's list rather than a copy, and setArtists swaps that
 * reference and redraws every row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.galvalia.music.base.util.ImageLoadHelper;
import com.galvalia.music.base.util.MusicNavigator;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;

import java.util.List;

public class ArtistAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private List<ArtistInfo> artists;

    public ArtistAdapter2(Context context, List<ArtistInfo> artists) {
        this.context = context;
        this.artists = artists;
    }

    private void openArtist(ArtistInfo item, View view) {
        MusicNavigator.startArtistDetail(context, item);
    }

    public List<ArtistInfo> getArtists() {
        return artists;
    }

    /**
     * Redraws all rows after the swap. A null list is allowed, because getItemCount then reports
     * zero rows.
     */
    public void setArtists(List<ArtistInfo> artists) {
        this.artists = artists;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so bindArtist is never reached with
        // nothing to read.
        return CollectionUtils.isEmpty(artists) ? 0 : artists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArtistViewHolder vh = (ArtistViewHolder) holder;
        bindArtist(vh, position);
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ArtistViewHolder(inflater.inflate(LayoutIds.artistItem, parent, false));
    }

    public void bindArtist(ArtistViewHolder holder, int position) {
        ArtistInfo artist = artists.get(position);
        // Tags the row view with thirdArtistId, so code that holds only the view can read the id
        // back with getTag.
        holder.itemView.setTag(artist.thirdArtistId);
        ImageLoadHelper.loadImage(context, artist.avatarUrl, holder.avatarView);
        holder.nameView.setText(artist.name);
        // The listener is set again on every bind, so a reused holder opens the artist now shown
        // in it, not the one it showed before.
        holder.avatarView.setOnClickListener(v -> {
            openArtist(artist, v);
        });
    }

    static class ArtistViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;

        public TextView nameView;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(ViewIds.avatar);
            nameView = itemView.findViewById(ViewIds.name);
        }
    }
}
