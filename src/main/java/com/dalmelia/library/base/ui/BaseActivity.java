package com.dalmelia.library.base.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import app.base.OrientationCrashFixActivity;

import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.LocaleUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

/**
 * 所有页面的基类: 窗口样式 (全屏, 透明状态栏, 透明背景), 返回键适配, 以及带回调的 startActivityForResult
 */
public abstract class BaseActivity extends OrientationCrashFixActivity {

  /**
   * {@link #startForResult(Intent, ResultCallback)} 的结果回调
   */
  public interface ResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
  }

  private static final int FIRST_REQUEST_CODE = 0x3000;

  private final SparseArray<ResultCallback> resultCallbacks = new SparseArray<>();
  private int nextRequestCode = FIRST_REQUEST_CODE;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LocaleUtils.applyLanguageIfNeeded(this);
    applyWindowStyle();
    if (isDarkTheme() != ThreadUtils.isDarkTheme(this)) {
      getDelegate().setLocalNightMode(isDarkTheme() ? AppCompatDelegate.MODE_NIGHT_YES
          : AppCompatDelegate.MODE_NIGHT_NO);
    }
    super.onCreate(savedInstanceState);
    if (!isAnimationEnabled()) {
      overridePendingTransition(0, 0);
    }
  }

  @Override
  public void finish() {
    super.finish();
    if (!isAnimationEnabled()) {
      overridePendingTransition(0, 0);
    }
  }

  private void applyWindowStyle() {
    Window window = getWindow();
    if (useTransparentStyle() || isDialogStyle()) {
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    if (isDialogStyle()) {
      window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      window.setDimAmount(0.5f);
    }
    if (isFullScreen() || (isFullscreenSupported() && ThreadUtils.isLandscape(this))) {
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    if (keepScreenOn()) {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    if (adjustsForKeyboard()) {
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    int flags = window.getDecorView().getSystemUiVisibility();
    if (isTransparentStatusBar()) {
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
      flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    }
    if (isLightStatusBar()) {
      flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }
    window.getDecorView().setSystemUiVisibility(flags);
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();
    // 内容延伸到状态栏下时, 由 isFitsSystemWindows 决定内容是否让出状态栏
    ViewGroup content = findViewById(android.R.id.content);
    if (isTransparentStatusBar() && content != null && content.getChildCount() > 0) {
      content.getChildAt(0).setFitsSystemWindows(isFitsSystemWindows());
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // 支持全屏的页面横屏时全屏, 竖屏时恢复状态栏
    if (isFullscreenSupported() && !isFullScreen()) {
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      } else {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
  }

  public Context getContext() {
    return this;
  }

  /**
   * 启动页面并在结果返回时回调 callback
   */
  public void startForResult(Intent intent, ResultCallback callback) {
    int requestCode = nextRequestCode++;
    resultCallbacks.put(requestCode, callback);
    startActivityForResult(intent, requestCode);
  }

  /**
   * 启动 IntentSender (如系统的删除确认) 并在结果返回时回调 callback
   */
  public void launchIntentSender(IntentSender sender, ResultCallback callback) {
    int requestCode = nextRequestCode++;
    resultCallbacks.put(requestCode, callback);
    try {
      startIntentSenderForResult(sender, requestCode, null, 0, 0, 0);
    } catch (IntentSender.SendIntentException e) {
      resultCallbacks.remove(requestCode);
      SLogger.e("start intent sender error", e);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ResultCallback callback = resultCallbacks.get(requestCode);
    if (callback != null) {
      resultCallbacks.remove(requestCode);
      callback.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // 适配返回键: 任务根页面按返回时退到后台, 不销毁
    if (needAdapterBackKey() && isTaskRoot()) {
      moveTaskToBack(false);
      return;
    }
    super.onBackPressed();
  }

  /**
   * 是否全屏 (隐藏状态栏)
   */
  protected boolean isFullScreen() {
    return false;
  }

  /**
   * 是否使用透明状态栏, 内容延伸到状态栏下
   */
  protected boolean isTransparentStatusBar() {
    return false;
  }

  /**
   * 状态栏是否使用深色文字
   */
  protected boolean isLightStatusBar() {
    return false;
  }

  /**
   * 是否使用透明窗口背景 (引导浮层等)
   */
  protected boolean useTransparentStyle() {
    return false;
  }

  /**
   * 是否以对话框样式显示 (透明背景, 背后变暗)
   */
  protected boolean isDialogStyle() {
    return false;
  }

  /**
   * 页面是否使用深色主题; 默认跟随系统
   */
  protected boolean isDarkTheme() {
    return ThreadUtils.isDarkTheme(this);
  }

  /**
   * 软键盘弹出时是否调整窗口大小
   */
  protected boolean adjustsForKeyboard() {
    return false;
  }

  /**
   * 页面显示时是否保持屏幕常亮
   */
  protected boolean keepScreenOn() {
    return false;
  }

  /**
   * 是否支持横屏全屏 (横屏时隐藏状态栏)
   */
  protected boolean isFullscreenSupported() {
    return false;
  }

  /**
   * 任务根页面的返回键是否退到后台
   */
  protected boolean needAdapterBackKey() {
    return true;
  }

  /**
   * 是否算作一个独立页面 (透明引导页不算)
   */
  protected boolean representAnActivity() {
    return true;
  }

  /**
   * 进入和退出页面时是否使用切换动画
   */
  protected boolean isAnimationEnabled() {
    return true;
  }

  /**
   * 以下开关由各页面覆写, 基类只提供默认值: 是否显示迷你播放条, 内容是否适配系统窗口, 是否有顶栏,
   * 是否使用默认设置
   */
  protected boolean shouldShowMiniPlayer() {
    return true;
  }

  protected boolean isFitsSystemWindows() {
    return true;
  }

  protected boolean isTopBarEnabled() {
    return true;
  }

  protected boolean isDefaultEnabled() {
    return true;
  }

  protected boolean shouldShowAd() {
    return true;
  }

  protected boolean isBaseFeatureEnabled() {
    return true;
  }

  protected boolean isFloatingWindowEnabled() {
    return true;
  }

  protected boolean isSpecialPage() {
    return false;
  }

  public boolean isNormalPage() {
    return !isSpecialPage() && !isFinishing();
  }
}
