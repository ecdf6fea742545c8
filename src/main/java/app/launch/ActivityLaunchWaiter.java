package app.launch;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalmelia.library.base.application.AppStatusMonitor;

/**
 * 启动 Activity, 并等待目标 Activity 处于活动状态
 */
public class ActivityLaunchWaiter {

  public interface LaunchCallback {

    /**
     * 目标 Activity 已处于活动状态
     */
    void onAppForeground();

    /**
     * 启动失败
     */
    void onLaunchFailed();
  }

  /**
   * There is one shared instance, so a new launch replaces the previous callback, target and
   * timeout.
   */
  private static ActivityLaunchWaiter instance = new ActivityLaunchWaiter();

  private String targetClassName = "";
  private long startTime = 0;
  private LaunchCallback callback;
  private long timeoutMillis;

  /**
   * Polls on the main looper every 100 ms until the target class is active or the timeout has
   * passed.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (AppStatusMonitor.getInstance().getActiveActivities().contains(targetClassName)) {
        callback.onAppForeground();
        return;
      } else if (System.currentTimeMillis() - startTime > timeoutMillis) {
        callback.onLaunchFailed();
        return;
      }
      // 循环检测 APP 状态
      scheduleCheck();
    }
  };

  private ActivityLaunchWaiter() {
  }

  public static ActivityLaunchWaiter getInstance() {
    return instance;
  }

  /**
   * Drops any pending check first, so only one poll loop runs at a time.
   */
  private void scheduleCheck() {
    handler.removeMessages(102030);
    handler.sendEmptyMessageDelayed(102030, 100);
  }

  /**
   * 启动 Activity, 等待目标 Activity 处于活动状态; 超时时间为 2s
   *
   * @param context  传 Activity 时直接启动
   * @param intent   需要启动的 Intent
   * @param callback 回调
   */
  public void launch(Context context, Intent intent, LaunchCallback callback) {
    launch(context, intent, callback, 2000);
  }

  /**
   * 启动 Activity, 等待目标 Activity 处于活动状态
   *
   * @param context       传 Activity 时直接启动
   * @param intent        需要启动的 Intent
   * @param callback      回调
   * @param timeoutMillis 超时时间
   */
  public void launch(Context context, Intent intent, LaunchCallback callback, long timeoutMillis) {
    // With an Activity context the intent starts directly. There is no resolution or waiting, and
    // the callback is never called.
    if (context instanceof Activity) {
      context.startActivity(intent);
      return;
    }
    // Without a callback nothing is launched.
    if (callback == null) return;

    this.callback = callback;
    this.timeoutMillis = timeoutMillis;
    ComponentName component = intent.resolveActivity(context.getPackageManager());
    if (component == null) {
      // 找不到 Activity
      callback.onLaunchFailed();
      return;
    }
    // The timer starts before sending, so the timeout includes launch time. E.g. 2000 ms allows
    // about 20 checks.
    startTime = System.currentTimeMillis();
    targetClassName = component.getClassName();
    scheduleCheck();

    // Sent through a PendingIntent. If that is cancelled, it falls back to a plain startActivity.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    try {
      pendingIntent.send();
    } catch (PendingIntent.CanceledException e) {
      context.startActivity(intent);
    }
  }
}
