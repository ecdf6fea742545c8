package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTItem;

import java.util.ArrayList;
import java.util.List;

/** Rows of videos to tick for a batch download; the listener hears how many are ticked. */
public class YTSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnCountListener {
        void onCount(int count);
    }

    private final Context context;
    private final List<YTItem> items;
    private final List<YTItem> selectedItems = new ArrayList<>();
    private OnCountListener listener;

    public YTSelectAdapter(Context context, List<YTItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setResolutionListener(OnCountListener listener) {
        this.listener = listener;
    }

    /** The ticked videos, in the order they were ticked. */
    public List<YTItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        YTItem item = items.get(position);
        CheckedTextView row = (CheckedTextView) holder.itemView;
        row.setText(item.title);
        row.setChecked(selectedItems.contains(item));
        row.setOnClickListener(v -> {
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
            row.setChecked(selectedItems.contains(item));
            if (listener != null) {
                listener.onCount(selectedItems.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
