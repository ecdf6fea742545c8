package ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Per-item contract an adapter can delegate to. It covers item count, view types, ids and span
 * sizes, creating and binding view holders with payloads, and reacting to item change, add,
 * removal, pinning and selection. Items are addressed by wrapped or adjusted positions. The two
 * getCombined methods take a wrapped position together with a raw view type or raw id and return
 * the value the adapter uses.
 */
public interface ItemAdapterHelper {
    int getItemCount();
    void bindViewHolderWithPayloads(RecyclerView.ViewHolder holder, int position, int adjustedPosition, int wrappedPosition, List payloads);
    int getViewTypeAt(int wrappedPosition);
    boolean onItemChangedAt(int wrappedPosition, boolean isPlaceHolder, Object payload);
    RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int itemViewType);
    boolean isItemPinned(int wrappedPosition);
    boolean animateItemChange(RecyclerView.ViewHolder holder, int adjustedPosition, int fromPosition, int toPosition, boolean inPlace);
    void onItemRemovedAt(RecyclerView.ViewHolder holder, int wrappedPosition, int viewType);
    RecyclerView.ViewHolder inflateItemViewHolder(ViewGroup parent, int itemViewType);
    int getSpanSizeAt(int wrappedPosition);
    long getItemIdAt(int wrappedPosition);
    void bindItemPayloads(RecyclerView.ViewHolder holder, int adjustedPosition, int wrappedPosition, List payloads);
    int getCombinedViewType(int wrappedPosition, int rawViewType);
    void animateItemAdd(RecyclerView.ViewHolder holder, int fromPosition, int toPosition, int viewType);
    long getCombinedItemId(int wrappedPosition, int rawItemId);
    boolean onSelectionChangedAt(int wrappedPosition, boolean selected, Object payload);
}
