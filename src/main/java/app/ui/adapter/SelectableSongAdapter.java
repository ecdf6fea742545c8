/*
 * Shows a list of songs, each with a cover, track, artist and a select box whose state mirrors
 * whether YTMusicLibrary reports the song as saved. Binding reads the saved flag into the box. A
 * tap on the box writes the opposite value back to the library and flips the box to match.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.PlayerStyleHelper;
import com.galvalia.music.base.util.YTMusicLibrary;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.ThumbnailLoader;

import java.util.List;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class SelectableSongAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held as given, not copied. setItems swaps it and redraws, and getItemCount reports 0 when it
     * is null or empty.
     */
    private List items;

    static class SelectableSongViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titleText;
        public TextView artistText;
        public ImageView selectBox;

        public SelectableSongViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ViewIds.thumbnail);
            titleText = itemView.findViewById(ViewIds.track_name);
            artistText = itemView.findViewById(ViewIds.artist);
            selectBox = itemView.findViewById(ViewIds.select_box);
        }
    }

    public SelectableSongAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    private void onSelectClick(MusicItemInfo item, SelectableSongViewHolder holder, View anchor) {
        // Both lines negate the same old box state, so the library and the box receive one new
        // value. For example, an unselected box saves the song and becomes selected.
        YTMusicLibrary.setMusicSaved(context, item, !holder.selectBox.isSelected());
        holder.selectBox.setSelected(!holder.selectBox.isSelected());
    }

    public MusicItemInfo getItem(int position) {
        return (MusicItemInfo) items.get(position);
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null && items.size() != 0 ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSong((SelectableSongViewHolder) holder, position);
    }

    public void bindSong(SelectableSongViewHolder holder, int position) {
        MusicItemInfo item = (MusicItemInfo) items.get(position);
        ThumbnailLoader.loadCover(context, item, holder.thumbnail, PlayerStyleHelper.fallbackStyle);
        holder.titleText.setText(item.getTrack());
        holder.artistText.setText(item.getArtist());
        // The box state is read again from the library on every bind, so a recycled holder never
        // keeps another song's selection.
        holder.selectBox.setSelected(YTMusicLibrary.isMusicSaved(context, item));
        // The lambda captures this holder and item, and rebinding the holder replaces it.
        holder.selectBox.setOnClickListener((view) -> onSelectClick(item, holder, view));
    }

    @Override
    public SelectableSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SelectableSongViewHolder(inflater.inflate(LayoutIds.item_selectable_song, parent, false));
    }
}
