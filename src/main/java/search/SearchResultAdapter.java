package search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTItem;

import java.util.ArrayList;
import java.util.List;

import ytutil.YTPlaybackHelper;

/** Videos found for a search under a header title; a tap plays the video. */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<YTItem> items = new ArrayList<>();
    private String headerTitle;

    public SearchResultAdapter(Context context, List<YTItem> items) {
        this.context = context;
        this.items.addAll(items);
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
        notifyDataSetChanged();
    }

    public void setItems(List<YTItem> items) {
        this.items.clear();
        addItems(items);
    }

    public void addItems(List<YTItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private int headerCount() {
        return TextUtils.isEmpty(headerTitle) ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView title = holder.itemView.findViewById(android.R.id.text1);
        if (position < headerCount()) {
            title.setText(headerTitle);
            title.setTypeface(null, Typeface.BOLD);
            return;
        }
        YTItem item = items.get(position - headerCount());
        title.setText(item.title);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.channel == null ? "" : item.channel.title);
        holder.itemView.setOnClickListener(v -> YTPlaybackHelper.play(context, item));
    }

    @Override
    public int getItemCount() {
        return headerCount() + items.size();
    }
}
