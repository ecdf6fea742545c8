/*
 * Lists subtitle lines, each with its time and text. A tap passes the SubtitleItem to an optional
 * ItemClickListener. A long press copies the line's text to the clipboard under the label
 * "summary" and shows a toast. setItems swaps in a new list and redraws every row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils.SubtitleItem;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ClipboardHelper;
import com.dalmelia.lib.uitls.TimeFormatter;

import java.util.List;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import toast.ToastUtils;

public class ItemSizeAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * getItems hands out this same list, so changes a caller makes to it show here without any
     * notify.
     */
    private List<SubtitleItem> items;
    private ItemClickListener listener;

    public ItemSizeAdapter(Context context, List<SubtitleItem> items) {
        this.context = context;
        this.items = items;
    }

    private String formatTime(double time) {
        // The cast drops the fraction, so 12.9 becomes 12 seconds before TimeFormatter formats it.
        int seconds = (int) time;
        return TimeFormatter.format(seconds);
    }

    private void onItemClick(SubtitleItem item, View view) {
        // Without a listener a tap does nothing.
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    private boolean onItemLongClick(SubtitleItem item, View view) {
        ClipboardHelper.getInstance(context).copy("summary", item.text);
        // The toast uses the application-wide context from Framework rather than the adapter's
        // context.
        ToastUtils.makeText(Framework.getContext(), StringIds.summaryCopied).show();
        // Returning true consumes the long press, so the same gesture does not also count as a
        // click.
        return true;
    }

    public List<SubtitleItem> getItems() {
        return items;
    }

    public void bindItem(ItemViewHolder viewHolder, int position) {
        SubtitleItem item = items.get(position);
        viewHolder.timeView.setText(formatTime(item.time));
        viewHolder.nameView.setText(item.text);
        // Both listeners are reattached on every bind so that a recycled row acts on its current
        // item.
        viewHolder.itemView.setOnClickListener((v) -> {
            onItemClick(item, v);
        });
        viewHolder.itemView.setOnLongClickListener((v) -> onItemLongClick(item, v));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.subtitleItem, parent, false);
        return new ItemViewHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<SubtitleItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0.
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView nameView;
        /**
         * Hides the base class's itemView; this field holds the container found inside the layout,
         * and it is the view that bindItem wires for taps and long presses.
         */
        public View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(ViewIds.time);
            nameView = itemView.findViewById(ViewIds.text);
            this.itemView = itemView.findViewById(ViewIds.container);
        }
    }

    public interface ItemClickListener {
        void onItemSelected(SubtitleItem item);
    }
}
