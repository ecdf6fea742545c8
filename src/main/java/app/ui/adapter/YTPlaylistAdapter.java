/*
 * Shows playlists with a title, description, artwork and checkbox, and keeps the checked ones in
 * an internal list that rebinding and setPlaylists leave in place. Checking a box adds its
 * playlist to the selection and unchecking removes it; getSelectedPlaylists returns a copy.
 * Tapping a row starts an activity through an action from BaseConstants, limited to this app's own
 * package, with the playlist as the "ytPlaylist" extra. Glide loads the artwork with a default
 * placeholder.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTPlaylist;
import com.bumptech.glide.Glide;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class YTPlaylistAdapter extends RecyclerView.Adapter {
    private List<YTPlaylist> playlists;
    private Context context;
    /**
     * The selection lives here, not in the checkboxes, because views are recycled across
     * positions; contains and remove use YTPlaylist.equals.
     */
    private List<YTPlaylist> selectedPlaylists = new ArrayList<>();

    public YTPlaylistAdapter(Context context,
                             List<YTPlaylist> playlists) {
        this.context = context;
        this.playlists = playlists;
    }

    private boolean isSelected(YTPlaylist playlist) {
        return selectedPlaylists.contains(playlist);
    }

    private void onSelectionChanged(YTPlaylist ytPlaylist, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectedPlaylists.add(ytPlaylist);
        } else {
            // remove(Object) drops only the first equal entry.
            selectedPlaylists.remove(ytPlaylist);
        }
    }

    private void sharePlaylist(YTPlaylist ytPlaylist, View view) {
        Intent intent = new Intent();
        // The intent names no class; the action from BaseConstants decides which activity handles
        // it.
        intent.setAction(BaseConstants.getYTPlaylistAction());
        intent.putExtra("ytPlaylist", ytPlaylist);
        // If an instance of the target activity is already in the task, the activities above it
        // are cleared instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setPackage limits resolution to this app's own package, so no other app's activity can
        // answer the action.
        intent.setPackage(Framework.getContext().getPackageName());
        context.startActivity(intent);
    }

    private void bindItem(YTPlaylistViewHolder viewHolder, int position) {
        YTPlaylist ytPlaylist = playlists.get(position);
        viewHolder.titleView.setText(ytPlaylist.title);
        // The description goes into the view that the layout calls subtitle.
        viewHolder.descriptionView.setText(ytPlaylist.description);
        // Loading into a reused image view replaces that view's earlier Glide request, so a stale
        // image does not land here.
        Glide.with(context)
                .load(ytPlaylist.artwork)
                .placeholder(DrawableIds.defaultArtwork)
                .into(viewHolder.artworkView);
        // The listener is removed before setChecked so resetting a recycled box does not change
        // the selection.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // The checked state comes from the selection list, not from whatever state the reused box
        // had.
        viewHolder.checkBox.setChecked(isSelected(ytPlaylist));
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSelectionChanged(ytPlaylist, buttonView, isChecked);
        });
        viewHolder.itemContainer.setOnClickListener((v) -> {
            sharePlaylist(ytPlaylist, v);
        });
    }

    public List<YTPlaylist> getSelectedPlaylists() {
        return new ArrayList<>(selectedPlaylists);
    }

    public void setPlaylists(List<YTPlaylist> playlists) {
        // The selection is kept, so playlists chosen from the previous list still come back from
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
        // The cast holds because onCreateViewHolder only creates YTPlaylistViewHolder instances.
        bindItem((YTPlaylistViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(LayoutIds.ytPlaylistItem, parent, false);
        return new YTPlaylistViewHolder(view);
    }

    static class YTPlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        public ImageView artworkView;
        public View itemContainer;
        public CheckBox checkBox;

        public YTPlaylistViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
            descriptionView = itemView.findViewById(ViewIds.subtitle);
            artworkView = itemView.findViewById(ViewIds.artwork);
            itemContainer = itemView.findViewById(ViewIds.container);
            checkBox = itemView.findViewById(ViewIds.checkbox);
        }
    }
}
