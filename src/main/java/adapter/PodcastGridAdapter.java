package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.app.youtube.api.model.YTMPItem;
import java.util.List;

/**
 * Grid of podcast channels or episodes, each showing its title.
 */
public class PodcastGridAdapter extends RecyclerView.Adapter<PodcastGridAdapter.ItemViewHolder> {
    private Context context;
    private List items;

    public PodcastGridAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ItemViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Object item = items.get(position);
        holder.titleView.setText(item instanceof YTMPItem ? ((YTMPItem) item).title : ((YTMPodcastChannel) item).title);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List items) {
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
