package app.base;

import android.os.Bundle;

import app.res.DrawableIds;

import cn.bingoogolapple.swipebacklayout.b_2;

import com.dalmelia.library.base.ui.BaseActivity;

/**
 * 支持侧滑返回的基类
 */
public abstract class SwipeBackActivity extends BaseActivity implements b_2.b_3 {

  protected b_2 swipeBackLayout;

  private void initSwipeBack() {
    swipeBackLayout = new b_2(this, this);
    swipeBackLayout.g(DrawableIds.SWIPE_SHADOW);
    swipeBackLayout.h(0.3f);
  }

  @Override
  public void I(float v) {
  }

  @Override
  public void o() {
    swipeBackLayout.i();
  }

  @Override
  public void B() {
  }

  /**
   * The swipe layout is built before super.onCreate, so it exists before the base class setup
   * runs.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    initSwipeBack();
    super.onCreate(savedInstanceState);
  }
}
