package app.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.galvalia.music.base.ui.SelfPlaylistSongsActivity;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's genres as a grid of names; a tap opens the genre's songs as a GENRES playlist.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.GenreViewHolder> {
    private final Context context;
    private List<String> items;

    public ArtistAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    private void openGenre(String genre) {
        PlayListInfo playListInfo = new PlayListInfo();
        playListInfo.playListType = PlayListType.GENRES;
        playListInfo.name = genre;
        Intent intent = new Intent(context, SelfPlaylistSongsActivity.class);
        intent.putExtra("playListInfo", playListInfo);
        context.startActivity(intent);
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GenreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_genre, parent, false));
    }

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position) {
        String genre = items.get(position);
        holder.nameView.setText(genre);
        holder.itemView.setOnClickListener(v -> openGenre(genre));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GenreViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        GenreViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.genre_name);
        }
    }
}
