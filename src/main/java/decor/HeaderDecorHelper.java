package decor;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.flow.StepBase;
import swipe.SwipeCallback;

/**
 * Swipe-to-act for the rows of an adapter that implements SwipeCallback: a row whose swipe
 * reaction is not 0 can be swiped sideways, and the adapter's action for it then runs.
 */
public class HeaderDecorHelper {
    private SwipeCallback callback;
    private ItemTouchHelper touchHelper;

    /** Finds the SwipeCallback the adapter chain holds; the adapter itself is returned. */
    public RecyclerView.Adapter wrapAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof SwipeCallback) {
            callback = (SwipeCallback) adapter;
        }
        return adapter;
    }

    /** Call after wrapAdapter; the callback is taken from the list's adapter when wrapAdapter had none. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (callback == null && recyclerView.getAdapter() instanceof SwipeCallback) {
            callback = (SwipeCallback) recyclerView.getAdapter();
        }
        if (callback == null) {
            return;
        }
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder) {
                int position = holder.getBindingAdapterPosition();
                boolean canSwipe = position != RecyclerView.NO_POSITION && callback.getSwipeReactionType(holder, position, 0, 0) != 0;
                return makeMovementFlags(0, canSwipe ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                if (holder != null && actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    callback.onSwipeStarted(holder, holder.getBindingAdapterPosition());
                    callback.onSetSwipeBackground(holder, holder.getBindingAdapterPosition(), actionState);
                }
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
                StepBase step = callback.onSwipeItem(holder, holder.getBindingAdapterPosition(), direction);
                if (step != null) {
                    step.execute();
                }
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public void release() {
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
            touchHelper = null;
        }
        callback = null;
    }
}
