package com.dalmelia.library.base.init;

import android.content.Context;

/**
 * 页面触发的初始化时机 (如首页的 home)
 */
public final class InitTaskExecutor {

  private InitTaskExecutor() {
  }

  public static void execute(Context context, InitTask.TaskRuntime runtime) {
    InitTaskRunner.runTask(context, runtime);
  }
}
