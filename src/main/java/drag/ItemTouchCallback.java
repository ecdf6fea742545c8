package drag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a list adapter answers when its rows are dragged to a new position. An adapter overrides
 * the calls it handles.
 */
public interface ItemTouchCallback {
    default boolean canStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return isDraggable(holder, position, x, y);
    }

    default boolean isDraggable(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return false;
    }

    default DragState getDragRange(RecyclerView.ViewHolder holder, int position) {
        return getDragState(holder, position);
    }

    default DragState getDragState(RecyclerView.ViewHolder holder, int position) {
        return null;
    }

    default boolean canDrop(int from, int to) {
        return canDropOver(from, to);
    }

    default boolean canDropOver(int from, int to) {
        return true;
    }

    default void onDragStarted(int position) {
        onDragChanged(position, 0, true);
    }

    default void onDragChanged(int position, int action, boolean active) {
    }

    default void onMoveItem(int from, int to) {
        moveItem(from, to);
    }

    default void moveItem(int from, int to) {
    }

    default void onDragFinished(int from, int to, boolean moved) {
        onDragChanged(to, 0, false);
    }

    default void onItemDismissed(int position) {
    }
}
