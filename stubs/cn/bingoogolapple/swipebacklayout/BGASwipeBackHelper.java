package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for cn.bingoogolapple:bga-swipebacklayout (served only from JCenter/JitPack): a drag
 * from the left edge of the page slides its content; released past the threshold it calls the
 * delegate's executed hook, else it slides back. Only the members the app calls.
 */
public class BGASwipeBackHelper {

  public interface Delegate {
    boolean isSupportSwipeBack();

    void onSwipeBackLayoutSlide(float slideOffset);

    void onSwipeBackLayoutCancel();

    void onSwipeBackLayoutExecuted();
  }

  private static final float EDGE_DP = 24f;

  private final Activity activity;
  private final Delegate delegate;
  private float threshold = 0.3f;
  private int shadowResId;
  private float downX = -1;

  public static void init(Application application, List<Class<? extends View>> problemViewClasses) {
  }

  public BGASwipeBackHelper(Activity activity, Delegate delegate) {
    this.activity = activity;
    this.delegate = delegate;
  }

  public BGASwipeBackHelper setShadowResId(int shadowResId) {
    this.shadowResId = shadowResId;
    return this;
  }

  public BGASwipeBackHelper setSwipeBackThreshold(float threshold) {
    if (threshold > 0 && threshold < 1) {
      this.threshold = threshold;
    }
    return this;
  }

  /** Feeds a touch event of the page; returns true while a swipe is in progress. */
  public boolean onTouchEvent(MotionEvent event) {
    View content = content();
    if (content == null || !delegate.isSupportSwipeBack()) {
      return false;
    }
    float edge = EDGE_DP * activity.getResources().getDisplayMetrics().density;
    int width = Math.max(1, content.getWidth());
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX() <= edge ? event.getX() : -1;
        return false;
      case MotionEvent.ACTION_MOVE:
        if (downX < 0) {
          return false;
        }
        float dx = Math.max(0, event.getX() - downX);
        content.setTranslationX(dx);
        delegate.onSwipeBackLayoutSlide(dx / width);
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (downX < 0) {
          return false;
        }
        downX = -1;
        if (content.getTranslationX() / width >= threshold) {
          delegate.onSwipeBackLayoutExecuted();
        } else {
          content.setTranslationX(0);
          delegate.onSwipeBackLayoutCancel();
        }
        return true;
      default:
        return false;
    }
  }

  /** Closes the page without the system's exit animation. */
  public void swipeBackward() {
    activity.finish();
    activity.overridePendingTransition(0, 0);
  }

  private View content() {
    ViewGroup root = activity.findViewById(android.R.id.content);
    return root == null || root.getChildCount() == 0 ? null : root.getChildAt(0);
  }
}
