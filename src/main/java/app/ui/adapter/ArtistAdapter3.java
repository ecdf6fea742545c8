/*
 * Shows ArtistInfo rows with single selection, using the same flow as the album picker. bindArtist
 * loads the avatar, sets the name and a description or the default artist label, and marks the row
 * at selectedPosition. A click stores the position, notifies the listener and rebinds all rows.
 * setArtists swaps the list and clears the selection to -1.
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
import com.torlabex.download.engine.db.ArtistInfo;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

public class ArtistAdapter3 extends RecyclerView.Adapter {
    private Context context;
    private List artists;
    private OnItemSelectListener<ArtistInfo> listener;
    /**
     * -1 stands for no selection. getSelectedArtist returns null for it.
     */
    private int selectedPosition = -1;

    public ArtistAdapter3(Context context, List artists) {
        this.context = context;
        this.artists = artists;
    }

    private void onArtistClick(int pos, ArtistInfo artistInfo, View view) {
        selectedPosition = pos;
        if (listener != null) {
            listener.onItemSelected(artistInfo);
        }
        // Every row rebinds so the indicator moves from the old selection to the new one.
        notifyDataSetChanged();
    }

    public ArtistInfo getSelectedArtist() {
        if (selectedPosition == -1) {
            return null;
        }
        return (ArtistInfo) artists.get(selectedPosition);
    }

    public void bindArtist(ArtistViewHolder holder, int pos) {
        ArtistInfo info = (ArtistInfo) artists.get(pos);
        // Starting a new Glide load into the recycled avatar view replaces any request the view
        // still had from an earlier row.
        Glide.with(context).load(info.avatarUrl).placeholder(DrawableIds.ic_cover_placeholder).into(holder.avatarView);

        holder.nameView.setText(info.name);
        holder.selectedIcon.setSelected(pos == selectedPosition);

        // An empty description falls back to the artist string resource. setText(int) resolves the
        // resource ID to its text.
        if (!TextUtils.isEmpty(info.description)) {
            holder.descriptionView.setText(info.description);
        } else {
            holder.descriptionView.setText(StringIds.artist);
        }
        // The lambda captures this bind's position and ArtistInfo. The next rebind replaces it.
        holder.clickArea.setOnClickListener(v -> onArtistClick(pos, info, v));
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.item_artist_select, parent, false);
        return new ArtistViewHolder(view);
    }

    public void setOnArtistClickListener(OnItemSelectListener<ArtistInfo> listener) {
        this.listener = listener;
    }

    public void setArtists(List artists) {
        this.artists = artists;
        // The old position referred to the previous list, so it is reset together with the swap.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return artists == null || artists.size() == 0 ? 0 : artists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArtist((ArtistViewHolder)holder, position);
    }

    /**
     * Caches the item_artist_select views once per holder.
     */
    static class ArtistViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView nameView;
        public TextView descriptionView;
        public View clickArea;
        public ImageView selectedIcon;

        public ArtistViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(ViewIds.avatar);
            nameView = itemView.findViewById(ViewIds.artist_name);
            descriptionView = itemView.findViewById(ViewIds.description);
            clickArea = itemView.findViewById(ViewIds.item_root);
            selectedIcon = itemView.findViewById(ViewIds.select_indicator);
        }
    }
}
