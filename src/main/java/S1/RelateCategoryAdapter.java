package S1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;

import java.util.List;

import youtube.nav.YtmItemNavigator;

/** Cards of a related category (albums, playlists, artists): title and info; a tap opens the item. */
public class RelateCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<YTMItem> items;

    public RelateCategoryAdapter(Context context, List<YTMItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        YTMItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.title);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.info);
        holder.itemView.setOnClickListener(v -> YtmItemNavigator.openItem(context, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
