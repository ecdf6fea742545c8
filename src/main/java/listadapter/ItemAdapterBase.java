package listadapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A list adapter with multi-selection: a long press starts selecting, taps then toggle items.
 * Subclasses bind the rows and call bindSelection for each.
 */
public abstract class ItemAdapterBase<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(int position, T item);
    }

    public interface OnSelectionListener {
        void onSelectionChanged(int position, boolean selected);
    }

    protected final Context context;
    protected List<T> items;
    private final Set<Integer> selected = new LinkedHashSet<>();
    private OnItemClickListener<T> onItemClickListener;
    private OnItemLongClickListener<T> onItemLongClickListener;
    private OnSelectionListener onSelectionListener;

    protected ItemAdapterBase(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        selected.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener<T> l) {
        onItemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> l) {
        onItemLongClickListener = l;
    }

    public void setOnSelectionListener(OnSelectionListener l) {
        onSelectionListener = l;
    }

    public boolean isSelectionMode() {
        return !selected.isEmpty();
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<T> getSelectedItems() {
        List<T> list = new ArrayList<>();
        for (int position : selected) {
            list.add(items.get(position));
        }
        return list;
    }

    public void setSelected(int position, boolean select) {
        if (select ? selected.add(position) : selected.remove(position)) {
            notifyItemChanged(position);
            if (onSelectionListener != null) {
                onSelectionListener.onSelectionChanged(position, select);
            }
        }
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    /** Wires taps and long presses of a row, and shows its selected state. */
    protected void bindSelection(VH holder, View check) {
        int position = holder.getAdapterPosition();
        holder.itemView.setSelected(isSelected(position));
        if (check != null) {
            check.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (isSelectionMode()) {
                setSelected(pos, !isSelected(pos));
            } else if (onItemClickListener != null) {
                onItemClickListener.onItemClick(pos, items.get(pos));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(pos, items.get(pos))) {
                return true;
            }
            setSelected(pos, true);
            return true;
        });
    }
}
