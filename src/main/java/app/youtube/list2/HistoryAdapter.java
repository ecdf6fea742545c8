package app.youtube.list2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTPlaylist;
import java.util.List;

import ytutil.YTPlaybackHelper;

/**
 * Rows of watched or playlist videos, each showing its title. A row plays its video; a playlist's
 * row plays the playlist from it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ItemViewHolder> {
    private Context context;
    private List items;
    private YTPlaylist playlist;

    public HistoryAdapter(Context context, List items) {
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
        holder.titleView.setText(((YTItem) item).title);
        holder.itemView.setOnClickListener(v -> {
            if (playlist == null) {
                YTPlaybackHelper.play(context, (YTItem) item);
            } else {
                YTPlaybackHelper.playList(context, playlist.title, (YTItem) item, items);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setData(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addData(List items) {
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List items) {
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public List getItems() {
        return items;
    }

    public void setPlaylist(YTPlaylist playlist) {
        this.playlist = playlist;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
        }
    }
}
