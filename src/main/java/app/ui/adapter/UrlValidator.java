package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.ArrayList;
import java.util.List;

import drag.ItemTouchCallback;

/**
 * The songs of a playlist being edited: rows can be dragged to a new place or removed. Nothing is
 * written here; the screen reads the new order and the removed songs when it saves.
 */
public class UrlValidator extends RecyclerView.Adapter<UrlValidator.SongViewHolder> implements ItemTouchCallback {
    private final Context context;
    private final List<MusicItemInfo> items;
    private final List<MusicItemInfo> removedItems = new ArrayList<>();
    private boolean orderChanged;

    public UrlValidator(Context context, List<MusicItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    public List<MusicItemInfo> getItems() {
        return items;
    }

    public List<MusicItemInfo> getRemovedItems() {
        return removedItems;
    }

    public boolean isOrderChanged() {
        return orderChanged;
    }

    @Override
    public boolean canStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return true;
    }

    @Override
    public void onMoveItem(int from, int to) {
        if (from == to) {
            return;
        }
        items.add(to, items.remove(from));
        orderChanged = true;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.edit_playlist_song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTrack());
        holder.removeView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                removedItems.add(items.remove(at));
                notifyItemRemoved(at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SongViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final View removeView;

        SongViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.edit_song_title);
            removeView = itemView.findViewById(R.id.edit_song_remove);
        }
    }
}
