/*
 * Builds pages that host their layout inside a shared frame with a Toolbar, and handles
 * launch-time extras. onCreate may run home init tasks, cancels a notification whose id came in
 * the intent, registers a config broadcast receiver that onDestroy unregisters, and forwards push
 * data when the extras carry "type". setContentView picks the frame layout, then attachContent
 * adds the page layout, installs the Toolbar as action bar and applies the subclass hooks for
 * navigation icon, shadow, up button and title.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import push.PushMessageHandler;
import app.res.ContentLayoutIds;
import app.res.DrawableIds;
import app.res.ViewIds;

import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTask;
import com.dalmelia.library.base.init.InitTaskExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于 Toolbar 的基类 </p>
 * 使用 {@link #setContentView(int)} 方法给该本类 setContentView
 * 并返回一个 View {@link #attachContent(View)} 作为自己的 ContentView
 */
public abstract class ToolbarBaseActivity extends SwipeBackActivity {

  protected Toolbar toolbar;
  private ConfigUpdateReceiver configReceiver;

  /**
   * {@link Toolbar} 左边返回按钮点击时调用; 关闭当前页面
   *
   * @param view 被点击的 View
   */
  private void onBackClicked(View view) {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (shouldRunHomeInit()) {
      InitTaskExecutor.execute(this, InitTask.TaskRuntime.home);
    }
    try {
      // A value of -1 means the extra is absent, so nothing is cancelled; any exception here is
      // swallowed so the launch continues.
      int notifyId = getIntent().getIntExtra("key_notify_id", -1);//通知消息 ID
      if (notifyId != -1) {
        NotificationManagerCompat.from(this).cancel(notifyId);
      }
    } catch (Exception e) {
      // ignore
    }
    //注册远程配置更新广播
    configReceiver = new ConfigUpdateReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.dalmelia.action.remote.config.updated");
    getContext().registerReceiver(configReceiver, filter,
        Context.RECEIVER_NOT_EXPORTED);
    // Only intents whose extras include the key "type" are treated as push launches.
    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
      Map<String, String> requestParams = extractPushParams(getIntent().getExtras());
      PushMessageHandler.handle(requestParams, false);
      SLogger.d("handle push message when launch, content: " + requestParams);
    }
  }

  /**
   * 提取包含在Intent中的自定义字段
   *
   * @param bundle 跳转Intent
   * @return 自定义字段列表
   */
  private Map<String, String> extractPushParams(Bundle bundle) {
    Map<String, String> params = new HashMap<>();
    if (bundle != null && bundle.size() > 0) {
      for (String key : bundle.keySet()) {
        Object value = bundle.get(key);
        // Keys whose values have other types, and null values, are dropped; for example extras
        // {type="2", id=5L, on=true, data=a Parcelable} give {type="2", id="5", on="true"}.
        if (key != null && (value instanceof String || value instanceof Integer || value instanceof Boolean || value instanceof Long)) {
          params.put(key, String.valueOf(value));
        }
      }
    }
    return params;
  }

  /**
   * 该页面是否初始化 home 任务 //{@link InitTask.TaskRuntime}
   */
  protected boolean shouldRunHomeInit() {
    return false;
  }

  /**
   * 远程配置更新回调
   */
  protected void onConfigUpdated() {
  }

  @Override
  protected boolean isSwipeBackEnabled() {
    return true;
  }

  public void setTitleRes(int resId) {
    setTitleText(getString(resId));
  }

  public void setTitleText(String title) {
    // The Toolbar becomes the action bar in attachContent, so a call before setContentView may
    // find no action bar and the title is then ignored.
    if (title != null && getSupportActionBar() != null) {
      getSupportActionBar().setTitle(title);
    }
  }

  @Override
  protected boolean isBaseFeatureEnabled() {
    return false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (configReceiver != null) {
      getContext().unregisterReceiver(configReceiver);
      configReceiver = null;
    }
  }

  /**
   * 设置 Activity 的 ContentView
   */
  @Override
  public void setContentView(int layoutResId) {
    // usesCustomLayout returning true selects the toolbar frame, false the plain one.
    super.setContentView(usesCustomLayout() ? ContentLayoutIds.LAYOUT_TOOLBAR : ContentLayoutIds.LAYOUT_PLAIN);
    // Inflating with a null parent means the root's own layout parameters are not applied;
    // attachContent gives the view MATCH_PARENT in both directions instead.
    attachContent(LayoutInflater.from(this).inflate(layoutResId, null));
  }

  /**
   * 是否使用默认的布局(带 Toolbar + Toolbar中的导航按钮/标题等)
   * 覆写该方法以使用自己的布局
   */
  protected boolean usesCustomLayout() {
    return true;
  }

  @Override
  public boolean isNormalPage() {
    // A page counts as normal only when it runs no home init, is not special, and the activity is
    // still alive.
    return !shouldRunHomeInit() && !isSpecialPage() && ThreadUtils.isActivityAlive(this);
  }

  /**
   * 是否在 Toolbar 中显示导航图标(或者说回退按钮)
   */
  protected boolean showsNavigationIcon() {
    return true;
  }

  protected boolean showsHomeAsUp() {
    return true;
  }

  /**
   * 是否在 Toolbar 中显示标题
   */
  protected boolean shouldShowTitle() {
    return true;
  }

  /**
   * Toolbar 下方是否显示阴影
   */
  protected boolean showToolbarShadow() {
    return true;
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  /**
   * 将给定的 View 加入 Activity 的 ContentView 之中
   */
  protected void attachContent(View contentView) {
    ((FrameLayout) findViewById(ViewIds.CONTENT_CONTAINER)).addView(contentView,
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    // Assigns the field and the action bar in one step; in the plain layout the lookup may yield
    // null, which the later checks guard against.
    setSupportActionBar(toolbar = findViewById(ViewIds.TOOLBAR));
    // This branch uses the toolbar without a null check, so the toolbar frame layout must contain
    // ViewIds.TOOLBAR.
    if (showsNavigationIcon() && usesCustomLayout()) {
      getToolbar().setNavigationIcon(DrawableIds.BACK_ICON);
      getToolbar().setNavigationOnClickListener(v -> ToolbarBaseActivity.this.onBackClicked(v));
    }
    if (toolbar != null && !showToolbarShadow()) {
      // An elevation of 0 removes the shadow drawn under the toolbar.
      toolbar.setElevation(0);
    }
    // Up button and title visibility follow the subclass hooks only when a toolbar was found and
    // an action bar is installed.
    if (toolbar != null && getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(showsHomeAsUp());
      getSupportActionBar().setDisplayShowTitleEnabled(shouldShowTitle());
    }
  }

  private class ConfigUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // 远程配置更新
      ToolbarBaseActivity.this.onConfigUpdated();
    }
  }
}
