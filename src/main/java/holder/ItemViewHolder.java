package holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import drag.DragStateFlags;

/**
 * A row that can be dragged; it carries its drag state for the adapter's bind.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    private final DragStateFlags dragStateFlags = new DragStateFlags();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public DragStateFlags getDragStateFlags() {
        return dragStateFlags;
    }
}
