package velocity;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Measures a RecyclerView's scroll velocity from its scroll deltas. Scrolling turns fast above a
 * third of the maximum fling velocity, and slow again below it or when the list stops.
 */
public class ScrollVelocityTracker extends RecyclerView.OnScrollListener {
    private final int fastVelocity;
    private VelocityTrackListener listener;
    private long lastTime;
    private boolean fast;

    public ScrollVelocityTracker(Context context) {
        fastVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity() / 3;
    }

    public void setVelocityTrackListener(VelocityTrackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastTime;
        lastTime = now;
        if (listener == null || elapsed <= 0 || elapsed > 500) {
            return;
        }
        int velocity = (int) (Math.max(Math.abs(dx), Math.abs(dy)) * 1000L / elapsed);
        listener.onVelocityChanged(velocity);
        setFast(velocity > fastVelocity);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            setFast(false);
        }
    }

    private void setFast(boolean isFast) {
        if (fast == isFast || listener == null) {
            return;
        }
        fast = isFast;
        if (isFast) {
            listener.onScrollFast();
        } else {
            listener.onScrollSlow();
        }
    }
}
