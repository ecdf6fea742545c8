package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;
import java.util.List;

import youtube.nav.YtmItemNavigator;

/**
 * Rows of music songs, each showing its title.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ItemViewHolder> {
    private Context context;
    private List items;
    private boolean groupMode;

    public SongListAdapter(Context context, List items) {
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
        holder.titleView.setText(((YTMItem) item).title);
        holder.itemView.setOnClickListener(v -> YtmItemNavigator.openItem(context, (YTMItem) item));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setData(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setGroupMode(boolean groupMode) {
        this.groupMode = groupMode;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
        }
    }
}
