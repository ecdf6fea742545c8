/*
 * Watches one RecyclerView's touch stream and takes over a vertical drag that goes past the touch
 * slop while the view is running item animations. A down records the start Y, each move compares
 * against it until dragging turns true, and up or cancel clears the state. Interception needs
 * setEnabled(true) and setInterceptWhileAnimating(true), as both start false. attachToRecyclerView
 * may be called once, and after release the object cannot be attached again.
 */
package app.ui.touch;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Intercepts vertical drags on a RecyclerView while its item animations are running.
 */
public class RecyclerTouchInterceptor {
    /**
     * Set to null by release; isReleased tests exactly this field.
     */
    private RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return shouldInterceptTouch(rv, e);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // After interception RecyclerView sends the rest of the gesture here, where only the
            // end events matter.
            handleTouchEnd(rv, e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };
    private RecyclerView recyclerView;
    private boolean interceptWhileAnimating;
    private boolean enabled;
    private int touchSlop;
    private int downY;
    private int lastY;
    private boolean dragging;

    private void recordDownPosition(MotionEvent e){
        // Rounds to the nearest pixel: a Y of 12.6 gives (int) 13.1 = 13.
        downY = lastY = (int) (e.getY() + 0.5f);
        dragging = false;
    }

    private boolean updateDragState(RecyclerView rv, MotionEvent e){
        // Once dragging, lastY stops updating and every later move returns true until the state is
        // reset.
        if(!dragging){
            lastY = (int) (e.getY() + 0.5f);
            int dy = lastY - downY;
            // With a slop of 8 and a down at Y 100, a move to 109 gives dy 9 and intercepts if the
            // view is animating; a move to 108 does not.
            if(interceptWhileAnimating &&
                    Math.abs(dy) > touchSlop &&
                    rv.isAnimating()){
                dragging = true;
            }
        }
        return dragging;
    }

    private void resetDragState(){
        dragging = false;
        downY = 0;
        lastY = 0;
    }

    public void attachToRecyclerView(RecyclerView rv){
        // Checked first, so a released object fails with this message even though recyclerView is
        // null again.
        if(isReleased()) {
            throw new IllegalStateException("Accessing released object");
        }
        if(this.recyclerView != null){
            throw new IllegalStateException("RecyclerView instance has already been set");
        }

        this.recyclerView = rv;
        this.recyclerView.addOnItemTouchListener(touchListener);

        // The slop comes from the platform configuration, scaled for the screen density of the
        // view's context.
        touchSlop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
    }

    public boolean isReleased() {
        return touchListener == null;
    }

    public void release(){
        // A second call finds both fields null and only clears them again.
        if(recyclerView != null && touchListener != null){
            recyclerView.removeOnItemTouchListener(touchListener);
        }

        touchListener = null;
        recyclerView = null;
    }

    public void setEnabled(boolean enabled){
        // Setting the same value returns early and leaves any drag state as it is.
        if(this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;
        if(!enabled){
            // Disabling mid-gesture drops the recorded start; the enabled checks then ignore
            // events until re-enabled.
            resetDragState();
        }
    }

    public void setInterceptWhileAnimating(boolean interceptWhileAnimating) {
        this.interceptWhileAnimating = interceptWhileAnimating;
    }

    boolean shouldInterceptTouch(RecyclerView rv, MotionEvent e){
        if(!enabled) {
            return false;
        }

        switch (e.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                recordDownPosition(e);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true makes RecyclerView deliver the remaining events of this gesture
                // to onTouchEvent.
                if(updateDragState(rv, e))
                    return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetDragState();
                break;
        }

        return false;
    }

    /**
     * Only up and cancel are handled here; moves after interception need no further work.
     */
    void handleTouchEnd(RecyclerView rv, MotionEvent e){
        if(!enabled) {
            return;
        }

        switch (e.getActionMasked()){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetDragState();
                break;
        }
    }
}
