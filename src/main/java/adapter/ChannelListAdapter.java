package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTItem;
import java.util.List;

import ytutil.YTPlaybackHelper;

/**
 * Rows of a channel's videos, each showing its title; a tap plays the video.
 */
public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ItemViewHolder> {
    private Context context;
    private List items;

    public ChannelListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        YTItem item = (YTItem) items.get(position);
        holder.titleView.setText(item.title);
        holder.itemView.setOnClickListener(v -> YTPlaybackHelper.play(context, item));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void replaceItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List items) {
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
        }
    }
}
