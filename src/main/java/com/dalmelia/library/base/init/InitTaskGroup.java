package com.dalmelia.library.base.init;

import android.content.Context;

import java.util.List;

/**
 * 一组初始化任务; 子任务各自按自己的时机运行
 */
public abstract class InitTaskGroup extends InitTask {

  public InitTaskGroup(Context context) {
    super(context);
  }

  public abstract List createInitTasks();

  @Override
  protected int getRuntime() {
    int mask = 0;
    for (TaskRuntime runtime : TaskRuntime.values()) {
      mask |= runtime.getValue();
    }
    return mask;
  }

  /**
   * 以给定时机运行每个接受该时机的子任务
   */
  @Override
  protected void run(TaskRuntime runtime) {
    run(runtime, null);
  }

  /**
   * 同上; 同步子任务和阻塞的异步子任务都结束后调用 onDone
   */
  void run(TaskRuntime runtime, Runnable onDone) {
    InitManager.runAll(runtime, tasks(), onDone);
  }

  private List<InitTask> tasks;

  /**
   * 子任务只创建一次 (有的子任务在构造时注册监听)
   */
  @SuppressWarnings("unchecked")
  synchronized List<InitTask> tasks() {
    if (tasks == null) {
      tasks = createInitTasks();
    }
    return tasks;
  }
}
