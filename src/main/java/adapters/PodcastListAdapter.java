package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.app.youtube.podcast.ui.YTMPChannelItemsActivity;

import java.util.ArrayList;
import java.util.List;

/** Rows of podcast channels (title and host); a tap opens the channel's episodes. */
public class PodcastListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<YTMPodcastChannel> items;

    public PodcastListAdapter(Context context, List<YTMPodcastChannel> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setData(List<YTMPodcastChannel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        YTMPodcastChannel channel = items.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(channel.title);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(channel.getPodcastName());
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, YTMPChannelItemsActivity.class);
            intent.putExtra("podcastChannel", channel);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
