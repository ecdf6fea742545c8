package S1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.db.MusicItemInfo;
import java.util.List;

/**
 * Rows of recently played songs, each showing its title.
 */
public class RecentPlayedAdapter extends RecyclerView.Adapter<RecentPlayedAdapter.ItemViewHolder> {
    private Context context;
    private List items;

    public RecentPlayedAdapter(Context context, List items) {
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
        holder.titleView.setText(((MusicItemInfo) item).title);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setDataList(List items) {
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
