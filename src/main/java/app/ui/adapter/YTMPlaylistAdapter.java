/*
 * Shows playlists with a title, subtitle, artwork and checkbox, and keeps the checked ones in an
 * internal list. That list outlasts rebinding and setPlaylists. Checking a box adds its playlist
 * to the selection and unchecking removes it; getSelectedPlaylists hands out a copy. Tapping a row
 * opens the playlist's detail screen through MusicNavigator. Glide loads the artwork, with a
 * default image shown until it arrives.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class YTMPlaylistAdapter extends RecyclerView.Adapter {
    private List<YTMPlaylist> playlists;
    private Context context;
    /**
     * The selection lives here, not in the views, because checkboxes are reused across positions;
     * contains and remove match entries with YTMPlaylist.equals.
     */
    private List<YTMPlaylist> selectedPlaylists = new ArrayList<>();

    public YTMPlaylistAdapter(Context context,
                              List<YTMPlaylist> playlists) {
        this.context = context;
        this.playlists = playlists;
    }

    private boolean isSelected(YTMPlaylist playlist) {
        return selectedPlaylists.contains(playlist);
    }

    private void onSelectionChanged(YTMPlaylist ytPlaylist, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectedPlaylists.add(ytPlaylist);
        } else {
            // remove(Object) drops only the first equal entry.
            selectedPlaylists.remove(ytPlaylist);
        }
    }

    private void openPlaylist(YTMPlaylist ytPlaylist, View view) {
        MusicNavigator.startPlaylistDetail(context, ytPlaylist);
    }

    private void bindItem(YTMPlaylistViewHolder viewHolder, int position) {
        YTMPlaylist ytPlaylist = playlists.get(position);
        viewHolder.titleView.setText(ytPlaylist.name);
        // The subtitle row shows the playlist's title field, while the main title shows its name.
        viewHolder.subtitleView.setText(ytPlaylist.title);
        // Loading into a reused image view replaces any earlier Glide request for that view, so a
        // late image from a previous row does not appear here.
        Glide.with(context)
                .load(ytPlaylist.artwork)
                .placeholder(DrawableIds.defaultArtwork)
                .into(viewHolder.artworkView);
        // Detaching the listener first keeps setChecked from firing it and adding or removing a
        // playlist just because a recycled box is being reset.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // The checked state is restored from the selection list, not from whatever state the
        // reused box had before.
        viewHolder.checkBox.setChecked(isSelected(ytPlaylist));
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSelectionChanged(ytPlaylist, buttonView, isChecked);
        });
        viewHolder.itemContainer.setOnClickListener((v) -> {
            openPlaylist(ytPlaylist, v);
        });
    }

    public List<YTMPlaylist> getSelectedPlaylists() {
        return new ArrayList<>(selectedPlaylists);
    }

    public void setPlaylists(List<YTMPlaylist> playlists) {
        // The selection is not cleared, so playlists chosen from the previous list stay in
        // getSelectedPlaylists.
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null gives 0; an empty list also gives 0 through size().
        return playlists == null ? 0 : playlists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates YTMPlaylistViewHolder instances.
        bindItem((YTMPlaylistViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(LayoutIds.ytmPlaylistItem, parent, false);
        return new YTMPlaylistViewHolder(view);
    }

    static class YTMPlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView artworkView;
        public View itemContainer;
        public CheckBox checkBox;

        public YTMPlaylistViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
            subtitleView = itemView.findViewById(ViewIds.subtitle);
            artworkView = itemView.findViewById(ViewIds.artwork);
            itemContainer = itemView.findViewById(ViewIds.container);
            checkBox = itemView.findViewById(ViewIds.checkbox);
        }
    }
}
