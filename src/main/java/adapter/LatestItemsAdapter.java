package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMPItem;
import com.galvalia.app.youtube.podcast.ui.YTMPItemDetailActivity;
import java.util.List;

/**
 * Rows of the latest podcast episodes, each showing its title; a tap opens the episode's page.
 */
public class LatestItemsAdapter extends RecyclerView.Adapter<LatestItemsAdapter.ItemViewHolder> {
    private Context context;
    private List items;

    public LatestItemsAdapter(Context context, List items) {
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
        Object item = items.get(position);
        holder.titleView.setText(((YTMPItem) item).title);
        holder.itemView.setOnClickListener(v -> context.startActivity(
                new Intent(context, YTMPItemDetailActivity.class).putExtra("podcastItem", (YTMPItem) item)));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void updateItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
        }
    }
}
