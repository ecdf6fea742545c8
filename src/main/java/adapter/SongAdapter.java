package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.List;

/**
 * The local songs to cut a ringtone from; a tap selects one song.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {
    private final Context context;
    private List<MusicItemInfo> songs;
    private int selected = -1;

    public SongAdapter(Context context, List<MusicItemInfo> songs) {
        this.context = context;
        this.songs = songs;
    }

    public void setSongs(List<MusicItemInfo> songs) {
        this.songs = songs;
        selected = -1;
        notifyDataSetChanged();
    }

    public MusicItemInfo getSelectedSong() {
        return selected >= 0 && selected < songs.size() ? songs.get(selected) : null;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(context).inflate(R.layout.ringtone_song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        MusicItemInfo song = songs.get(position);
        holder.title.setText(song.getTrack());
        holder.artist.setText(song.getArtist());
        holder.itemView.setSelected(position == selected);
        holder.check.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int old = selected;
            selected = holder.getAdapterPosition();
            notifyItemChanged(old);
            notifyItemChanged(selected);
        });
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;
        final View check;

        SongHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            artist = itemView.findViewById(R.id.artist);
            check = itemView.findViewById(R.id.check);
        }
    }
}
