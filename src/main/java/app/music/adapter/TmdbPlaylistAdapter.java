package app.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrelor.R;
import com.galvalia.music.base.ui.SelfPlaylistSongsActivity;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The media library's own playlists as a grid of covers; a tap opens the playlist's videos.
 */
public class TmdbPlaylistAdapter extends RecyclerView.Adapter<TmdbPlaylistAdapter.PlaylistViewHolder> {
    public static final int SPAN_COUNT = 2;

    private final Context context;
    private List<PlayListInfo> items;

    public TmdbPlaylistAdapter(Context context, List<PlayListInfo> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setData(List<PlayListInfo> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    private void openPlaylist(PlayListInfo info) {
        Intent intent = new Intent(context, SelfPlaylistSongsActivity.class);
        intent.putExtra("playListInfo", info);
        context.startActivity(intent);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tmdb_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        PlayListInfo info = items.get(position);
        holder.nameView.setText(info.name);
        Glide.with(context).load(info.getArtworkUrl()).placeholder(R.drawable.library_placeholder).into(holder.coverView);
        holder.itemView.setOnClickListener(v -> openPlaylist(info));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView nameView;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.tmdb_playlist_cover);
            nameView = itemView.findViewById(R.id.tmdb_playlist_name);
        }
    }
}
