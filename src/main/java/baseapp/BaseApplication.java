package baseapp;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

import com.dalmelia.lib.uitls.LocaleUtils;

import com.dalmelia.library.base.application.AppConfig;
import com.torlabex.whatsapp.sticker.base.Framework;

import config.RemoteConfig;
import signin.LocalAccountService;
import com.dalmelia.library.base.init.InitTask;
import com.dalmelia.library.base.init.InitTaskRunner;

/**
 * 应用基类: 创建配置, 注册服务和初始化任务, 并在各个时机 (application, active, config_updated)
 * 运行初始化任务
 */
public abstract class BaseApplication extends Application implements Configuration.Provider {

  private static AppConfig appConfig;

  private int startedActivities;

  public static AppConfig getAppConfig() {
    return appConfig;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    Framework.init(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appConfig = createAppConfig();
    BGASwipeBackHelper.init(this, null);
    registerServices();
    registerInitTasks();
    registerActivityLifecycleCallbacks(new ForegroundCallbacks());
    registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // The runtime's tasks (the engine's) act on the server's config: an announcement before it
        // has come (the user flags' at a start) runs none, as those would go on without it after
        // 5 s and fetch each archive against the built-in MD5s, then again.
        if (RemoteConfig.isUpdated()) {
          InitTaskRunner.runTask(context, InitTask.TaskRuntime.config_updated);
        }
      }
    }, new IntentFilter("com.dalmelia.action.remote.config.updated"), Context.RECEIVER_NOT_EXPORTED);
    LocaleUtils.applyLanguageIfNeeded(this);
    LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        LocaleUtils.applyLanguage(BaseApplication.this);
      }
    }, new IntentFilter("com.safe.secret.action.language.changed"));
    InitTaskRunner.runTask(this, InitTask.TaskRuntime.application);
    onPostInit();
  }

  protected abstract AppConfig createAppConfig();

  /**
   * WorkManager (ScheduleTaskManager's jobs) starts on its first use; it runs jobs in the main
   * process, the one named after the package (as ThreadUtils.isMainProcess reads it)
   */
  @NonNull
  @Override
  public Configuration getWorkManagerConfiguration() {
    return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
  }

  public boolean isDebugMode() {
    return false;
  }

  /**
   * application 时机的任务运行之后调用
   */
  protected void onPostInit() {
  }

  /**
   * 注册初始化任务 (InitManager.addTask)
   */
  protected void registerInitTasks() {
  }

  /**
   * 注册服务 (Framework.register); 基类注册账号服务
   */
  protected void registerServices() {
    Framework.registerNamed("account", new LocalAccountService(this));
  }

  /**
   * 应用回到前台 (第一个页面 onStart) 时运行 active 时机的任务
   */
  private class ForegroundCallbacks implements ActivityLifecycleCallbacks {
    @Override
    public void onActivityStarted(Activity activity) {
      if (startedActivities++ == 0) {
        InitTaskRunner.runTask(activity, InitTask.TaskRuntime.active);
      }
    }

    @Override
    public void onActivityStopped(Activity activity) {
      if (startedActivities > 0) {
        startedActivities--;
      }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  }
}
