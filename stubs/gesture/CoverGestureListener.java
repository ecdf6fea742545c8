/*
 * Part of the stand-in for the player library that was only on JCenter (PlayerBase): the touch
 * gestures on the player that a cover handles.
 */
package gesture;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public interface CoverGestureListener {
    void onSingleTapConfirmed(MotionEvent e);

    void onLongPress(MotionEvent e);

    void onDoubleTap(MotionEvent e);

    void onDown(MotionEvent e);

    void onScroll(MotionEvent firstEvent, MotionEvent lastEvent, float distanceX, float distanceY);

    void onEndGesture();

    boolean onScaleBegin(ScaleGestureDetector detector);

    boolean onScale(ScaleGestureDetector detector);

    void onScaleEnd(ScaleGestureDetector detector);
}
