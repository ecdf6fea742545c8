package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;
import java.util.List;

/**
 * Horizontal row of an artist's items, each showing its title; a set number of items fills one screen width.
 */
public class ArtistItemAdapter extends RecyclerView.Adapter<ArtistItemAdapter.ItemViewHolder> {
    private Context context;
    private List items;
    private float itemCountPerScreen;

    public ArtistItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        if (itemCountPerScreen > 0 && parent.getWidth() > 0) {
            view.getLayoutParams().width = (int) (parent.getWidth() / itemCountPerScreen);
        }
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Object item = items.get(position);
        holder.titleView.setText(((YTMItem) item).title);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItemCountPerScreen(float itemCountPerScreen) {
        this.itemCountPerScreen = itemCountPerScreen;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
        }
    }
}
