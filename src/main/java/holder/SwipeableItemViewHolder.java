package holder;

import android.view.View;

import swipe.SwipeStateFlags;

/**
 * A row that can be dragged and swiped; getSwipeableView is the part that moves.
 */
public abstract class SwipeableItemViewHolder extends ItemViewHolder {
    private final SwipeStateFlags swipeStateFlags = new SwipeStateFlags();

    public SwipeableItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract View getSwipeableView();

    /** Shifts the swipeable part sideways by amount pixels; 0 puts it back in place. */
    public void setSwipeAmount(int amount) {
        getSwipeableView().setTranslationX(amount);
    }

    public SwipeStateFlags getSwipeStateFlags() {
        return swipeStateFlags;
    }
}
