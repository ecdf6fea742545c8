package app.ui.sticky;

import android.view.MotionEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import drag.DragStateFlags;
import drag.ItemTouchCallback;
import holder.ItemViewHolder;

/**
 * Lets the rows of a list adapter that implements ItemTouchCallback be dragged to a new place:
 * the adapter decides where a drag may start and end and moves its own data.
 */
public class StickyHeaderHelper {
    private boolean enabled;
    private ItemTouchCallback callback;
    private ItemTouchHelper touchHelper;
    private int touchX;
    private int touchY;
    private int dragFrom = RecyclerView.NO_POSITION;
    private int dragTo = RecyclerView.NO_POSITION;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStickyEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public RecyclerView.Adapter wrapAdapter(RecyclerView.Adapter adapter) {
        callback = adapter instanceof ItemTouchCallback ? (ItemTouchCallback) adapter : null;
        return adapter;
    }

    public RecyclerView.Adapter wrap(RecyclerView.Adapter adapter) {
        return wrapAdapter(adapter);
    }

    public void attachTo(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) e.getRawX();
                    touchY = (int) e.getRawY();
                }
                return false;
            }
        });
        touchHelper = new ItemTouchHelper(new DragCallback());
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public void release() {
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
            touchHelper = null;
        }
        callback = null;
    }

    private static void setDragFlags(RecyclerView.ViewHolder holder, int flags) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).getDragStateFlags().set(flags);
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            if (!enabled || callback == null
                    || !callback.canStartDrag(holder, holder.getBindingAdapterPosition(), touchX, touchY)) {
                return 0;
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            int fromPos = from.getBindingAdapterPosition();
            int toPos = to.getBindingAdapterPosition();
            if (!callback.canDrop(fromPos, toPos)) {
                return false;
            }
            callback.onMoveItem(fromPos, toPos);
            recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);
            dragTo = toPos;
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
                dragFrom = dragTo = holder.getBindingAdapterPosition();
                setDragFlags(holder, DragStateFlags.DRAGGING | DragStateFlags.ACTIVE);
                callback.onDragStarted(dragFrom);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            setDragFlags(holder, 0);
            if (callback != null && dragFrom != RecyclerView.NO_POSITION) {
                callback.onDragFinished(dragFrom, dragTo, dragFrom != dragTo);
            }
            dragFrom = dragTo = RecyclerView.NO_POSITION;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }
    }
}
