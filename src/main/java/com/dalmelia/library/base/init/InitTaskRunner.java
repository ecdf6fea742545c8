package com.dalmelia.library.base.init;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 运行某一时机的初始化任务, 结束后发出本地广播 {@link #ACTION_INIT_COMPLETED}
 */
public final class InitTaskRunner {

  public static final String ACTION_INIT_COMPLETED = "com.action.init.completed";

  private InitTaskRunner() {
  }

  public static void runTask(Context context, InitTask.TaskRuntime runtime) {
    Context app = context.getApplicationContext();
    InitManager.run(app, runtime, () -> LocalBroadcastManager.getInstance(app)
        .sendBroadcast(new Intent(ACTION_INIT_COMPLETED).putExtra("runtime", runtime.name())));
  }
}
