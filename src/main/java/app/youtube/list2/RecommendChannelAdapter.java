package app.youtube.list2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTChannel;
import java.util.List;

/**
 * Rows of recommended channels, each showing its title.
 */
public class RecommendChannelAdapter extends RecyclerView.Adapter<RecommendChannelAdapter.ItemViewHolder> {
    private Context context;
    private List channels;

    public RecommendChannelAdapter(Context context, List channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ItemViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Object item = channels.get(position);
        holder.titleView.setText(((YTChannel) item).title);
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
        }
    }
}
