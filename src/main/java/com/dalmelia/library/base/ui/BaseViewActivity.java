package com.dalmelia.library.base.ui;

import android.os.Bundle;
import android.view.View;

/**
 * Base of the full-screen viewers: subclasses say whether the status bar stays and whether the
 * system bars hide in immersive mode.
 */
public abstract class BaseViewActivity extends BaseActivity {
  protected boolean isStatusBarVisible() {
    return true;
  }

  protected boolean isImmersiveMode() {
    return false;
  }

  @Override
  protected boolean isFullScreen() {
    return !isStatusBarVisible();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isImmersiveMode()) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }
}
