package app.ui.sticky;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import drag.DragStateFlags;
import drag.ItemTouchCallback;
import holder.ItemViewHolder;

import java.lang.reflect.Field;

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
    private boolean longPressEnabled = true;
    private int dragStartDelay;
    private int animationDuration = 250;
    private float draggingAlpha = 1f;
    private float draggingScale = 1f;
    private float itemMoveAlpha = 1f;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder pressed;
    private RecyclerView.OnItemTouchListener touchListener;
    private final Runnable delayedDrag = () -> {
        if (touchHelper != null && pressed != null) {
            touchHelper.startDrag(pressed);
        }
    };

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStickyEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setDragEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** With long press off, holding an item for the drag start delay starts the drag. */
    public void setLongPressEnabled(boolean enabled) {
        this.longPressEnabled = enabled;
    }

    public void setDragStartDelay(int delayMillis) {
        this.dragStartDelay = delayMillis;
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    public void setDraggingAlpha(float alpha) {
        this.draggingAlpha = alpha;
    }

    public void setDraggingScale(float scale) {
        this.draggingScale = scale;
    }

    public void setItemMoveAlpha(float alpha) {
        this.itemMoveAlpha = alpha;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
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
        detachTouchListener();
        touchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) e.getRawX();
                    touchY = (int) e.getRawY();
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    pressed = child == null ? null : rv.getChildViewHolder(child);
                    if (!longPressEnabled && dragStartDelay > 0 && pressed != null) {
                        rv.postDelayed(delayedDrag, dragStartDelay);
                    }
                } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    rv.removeCallbacks(delayedDrag);
                }
                return false;
            }
        };
        recyclerView.addOnItemTouchListener(touchListener);
        this.recyclerView = recyclerView;
        touchHelper = new ItemTouchHelper(new DragCallback());
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void detachTouchListener() {
        if (recyclerView != null && touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
            recyclerView.removeCallbacks(delayedDrag);
        }
        touchListener = null;
    }

    public void release() {
        detachTouchListener();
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

    /**
     * The drag adapters number their stable ids by position, and RecyclerView drops a row whose
     * id no longer matches its place (the dragged row among them, which ends the drag). So each
     * row the move shifts takes the id the adapter now gives its new place.
     */
    private static void keepStableIds(RecyclerView recyclerView, int from, int to) {
        if (!recyclerView.getAdapter().hasStableIds()) {
            return;
        }
        try {
            Field itemId = RecyclerView.ViewHolder.class.getDeclaredField("mItemId");
            itemId.setAccessible(true);
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                int pos = holder.getBindingAdapterPosition();
                if (pos >= Math.min(from, to) && pos <= Math.max(from, to)) {
                    int moved = pos == from ? to : from < to ? pos - 1 : pos + 1;
                    itemId.setLong(holder, recyclerView.getAdapter().getItemId(moved));
                }
            }
        } catch (ReflectiveOperationException e) {
            // The ids stay as they were.
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            if (!enabled || callback == null
                    || !callback.canStartDrag(holder, holder.getBindingAdapterPosition(), touchX, touchY)) {
                return 0;
            }
            int flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                flags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(flags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressEnabled;
        }

        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            return animationDuration;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            int fromPos = from.getBindingAdapterPosition();
            int toPos = to.getBindingAdapterPosition();
            if (!callback.canDrop(fromPos, toPos)) {
                return false;
            }
            callback.onMoveItem(fromPos, toPos);
            keepStableIds(recyclerView, fromPos, toPos);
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
                holder.itemView.setAlpha(draggingAlpha);
                holder.itemView.setScaleX(draggingScale);
                holder.itemView.setScaleY(draggingScale);
                callback.onDragStarted(dragFrom);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            setDragFlags(holder, 0);
            holder.itemView.setAlpha(1f);
            holder.itemView.setScaleX(1f);
            holder.itemView.setScaleY(1f);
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
