/*
 * Adds swipe-back behaviour to BaseActivity through a BGASwipeBackHelper that is built in onCreate
 * and sees every touch event first. The helper calls back through the Delegate methods; a finished
 * swipe runs swipeBackward, and subclasses turn the feature off by overriding isSwipeBackEnabled.
 */
package app.base;

import android.os.Bundle;
import android.view.MotionEvent;

import app.res.DrawableIds;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

import com.dalmelia.library.base.ui.BaseActivity;

/**
 * 支持侧滑返回的基类
 */
public abstract class SwipeBackActivity extends BaseActivity implements BGASwipeBackHelper.Delegate {

  protected BGASwipeBackHelper swipeBackLayout;

  private void initSwipeBack() {
    swipeBackLayout = new BGASwipeBackHelper(this, this);
    swipeBackLayout.setShadowResId(DrawableIds.SWIPE_SHADOW);
    swipeBackLayout.setSwipeBackThreshold(0.3f);
  }

  /**
   * 是否支持侧滑返回
   */
  protected boolean isSwipeBackEnabled() {
    return true;
  }

  @Override
  public boolean isSupportSwipeBack() {
    return isSwipeBackEnabled();
  }

  @Override
  public void onSwipeBackLayoutSlide(float slideOffset) {
  }

  @Override
  public void onSwipeBackLayoutExecuted() {
    swipeBackLayout.swipeBackward();
  }

  @Override
  public void onSwipeBackLayoutCancel() {
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // When the helper consumes the event, the activity's normal dispatch is skipped.
    return swipeBackLayout.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The helper is created before super.onCreate, so it exists before anything the base class
    // does during creation.
    initSwipeBack();
    super.onCreate(savedInstanceState);
  }
}
