package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.List;

import youtube.nav.YtmItemNavigator;
import ytutil.YTPlaybackHelper;

/**
 * Rows of search results (videos, music items or library songs), each showing its title. A tap
 * selects the row: a music item opens, a video plays, a library song goes to the listeners.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ItemViewHolder> {
    private Context context;
    private List items;
    private boolean searchMode;
    private String sourcePlaylistName;
    private int mediaType;
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;

    public interface OnItemClickListener {
        void onItemClick(int position, MusicItemInfo item);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(MusicItemInfo item);
    }

    public SearchResultAdapter(Context context, List items) {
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
        holder.titleView.setText(titleOf(item));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> onItemTapped(holder.getAdapterPosition()));
    }

    private String titleOf(Object item) {
        if (item instanceof YTItem) {
            return ((YTItem) item).title;
        }
        if (item instanceof YTMItem) {
            return ((YTMItem) item).title;
        }
        if (item instanceof MusicItemInfo) {
            return ((MusicItemInfo) item).title;
        }
        return String.valueOf(item);
    }

    private void onItemTapped(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
        Object item = items.get(position);
        if (item instanceof YTMItem) {
            YtmItemNavigator.openItem(context, (YTMItem) item);
        } else if (item instanceof YTItem) {
            YTPlaybackHelper.play(context, (YTItem) item);
        }
        if (item instanceof MusicItemInfo) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, (MusicItemInfo) item);
            }
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected((MusicItemInfo) item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List getData() {
        return items;
    }

    public void setData(List items) {
        setItems(items);
    }

    public void addData(List items) {
        appendItems(items);
    }

    public void setResults(List items) {
        setItems(items);
    }

    public void setItems(List items) {
        this.items = items;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void appendItems(List items) {
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public MusicItemInfo getSelectedItem() {
        if (selectedPosition < 0 || selectedPosition >= getItemCount()) {
            return null;
        }
        Object item = items.get(selectedPosition);
        return item instanceof MusicItemInfo ? (MusicItemInfo) item : null;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setSourcePlaylistName(String sourcePlaylistName) {
        this.sourcePlaylistName = sourcePlaylistName;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
        }
    }
}
