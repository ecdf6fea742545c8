package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The most played songs or videos (mediaType 2 or 0), ranked, with their play counts; a tap plays
 * the ranking from that row on.
 */
public class TopTracksAdapter extends RecyclerView.Adapter<TopTracksAdapter.TrackViewHolder> {
    private final Context context;
    private final int mediaType;
    private List<MusicItemInfo> items = new ArrayList<>();

    public TopTracksAdapter(Context context, int mediaType) {
        this.context = context;
        this.mediaType = mediaType;
    }

    public void setItems(List<MusicItemInfo> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_track, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        MusicItemInfo item = items.get(position);
        holder.rankView.setText(String.valueOf(position + 1));
        holder.titleView.setText(item.getTrack());
        holder.artistView.setText(item.getArtist());
        holder.countView.setText(String.valueOf(item.playCount));
        holder.itemView.setOnClickListener(v -> MusicPlayHelper.playList(context,
                context.getString(mediaType == 0 ? R.string.top_videos_title : R.string.top_songs_title), item, items));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        final TextView rankView;
        final TextView titleView;
        final TextView artistView;
        final TextView countView;

        TrackViewHolder(View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.top_track_rank);
            titleView = itemView.findViewById(R.id.top_track_title);
            artistView = itemView.findViewById(R.id.top_track_artist);
            countView = itemView.findViewById(R.id.top_track_count);
        }
    }
}
