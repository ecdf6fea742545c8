package app.youtube.list2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTPlaylist;
import com.galvalia.app.youtube.api.model.YTReelGroup;
import com.galvalia.app.youtube.ui.YTReelWebViewActivity;
import java.util.List;

import ytutil.YTPlaybackHelper;

/**
 * Rows of a channel's videos or playlists, each showing its title. A video's row plays it; a
 * short's row, or a shelf of shorts, opens the shorts viewer.
 */
public class YTFeatureAdapter extends RecyclerView.Adapter<YTFeatureAdapter.ItemViewHolder> {
    private Context context;
    private List items;

    public YTFeatureAdapter(Context context, List items) {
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
        holder.titleView.setText(item instanceof YTPlaylist ? ((YTPlaylist) item).title : ((YTItem) item).title);
        holder.itemView.setOnClickListener(item instanceof YTItem ? v -> open((YTItem) item) : null);
    }

    private void open(YTItem item) {
        if (item instanceof YTReelGroup || item.isShorts) {
            context.startActivity(new Intent(context, YTReelWebViewActivity.class).putExtra("anchor",
                    item instanceof YTReelGroup ? ((YTReelGroup) item).reelAnchorList.get(0) : item.convert2ReelAnchor()));
        } else {
            YTPlaybackHelper.play(context, item);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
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

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
        }
    }
}
