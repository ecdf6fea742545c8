package playlists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;

import java.util.ArrayList;
import java.util.List;

import youtube.nav.YtmItemNavigator;

/** Playlists and albums of the music site (title and info); a tap opens the playlist. */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<YTMItem> items = new ArrayList<>();

    public PlaylistAdapter(Context context, List<YTMItem> items) {
        this.context = context;
        this.items.addAll(items);
    }

    public void setItems(List<YTMItem> items) {
        this.items.clear();
        appendItems(items);
    }

    public void appendItems(List<YTMItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        YTMItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.title);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.info);
        holder.itemView.setOnClickListener(v -> YtmItemNavigator.openItem(context, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
