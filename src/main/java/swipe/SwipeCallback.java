package swipe;

import androidx.recyclerview.widget.RecyclerView;

import app.flow.StepBase;

/**
 * What a list adapter answers when a row is swiped aside.
 */
public interface SwipeCallback {
    int getSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y);

    void onSwipeStarted(RecyclerView.ViewHolder holder, int position);

    void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int actionState);

    StepBase onSwipeItem(RecyclerView.ViewHolder holder, int position, int actionState);
}
