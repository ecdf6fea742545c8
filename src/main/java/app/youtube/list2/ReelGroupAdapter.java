package app.youtube.list2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTReelAnchor;
import com.galvalia.app.youtube.ui.YTReelWebViewActivity;
import java.util.List;

/**
 * Rows of a reel group's anchors, each showing its title; a row opens the shorts viewer at its anchor.
 */
public class ReelGroupAdapter extends RecyclerView.Adapter<ReelGroupAdapter.ItemViewHolder> {
    private Context context;
    private List data;

    public ReelGroupAdapter(Context context, List data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ItemViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Object item = data.get(position);
        holder.titleView.setText(((YTReelAnchor) item).title);
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, YTReelWebViewActivity.class).putExtra("anchor", (YTReelAnchor) item)));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List getData() {
        return data;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
        }
    }
}
