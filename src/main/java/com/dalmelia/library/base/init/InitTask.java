package com.dalmelia.library.base.init;

import android.content.Context;

/**
 * 初始化任务: 在 {@link TaskRuntime} 指定的时机运行 {@link #run(TaskRuntime)}
 */
public abstract class InitTask {

  /**
   * 任务运行的时机; getValue 是位掩码, 任务用 | 组合多个时机
   */
  public enum TaskRuntime {
    /** Application.onCreate */
    application(1),
    /** 启动页等待初始化 */
    SPLASH_WAIT(1 << 1),
    /** 首页创建 */
    home(1 << 2),
    /** 应用回到前台 */
    active(1 << 3),
    /** 远程配置更新 */
    config_updated(1 << 4),
    /** 存储权限被授予 */
    grantPermission(1 << 5);

    private final int value;

    TaskRuntime(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public Context context;

  public InitTask(Context context) {
    this.context = context;
  }

  /**
   * 任务体
   */
  protected abstract void run(TaskRuntime runtime);

  /**
   * 任务运行的时机, {@link TaskRuntime#getValue()} 的组合; 默认 application
   */
  protected int getRuntime() {
    return TaskRuntime.application.getValue();
  }

  /**
   * 在 {@link #getRuntime()} 之外再过滤一次时机
   */
  protected boolean acceptsRuntime(TaskRuntime runtime) {
    return true;
  }

  /**
   * 是否在工作线程运行
   */
  protected boolean isAsync() {
    return false;
  }

  /**
   * 是否延迟启动 ({@link InitManager#DELAY_MS} 之后)
   */
  protected boolean isDelayed() {
    return false;
  }

  /**
   * 是否在所有进程运行; 否则只在主进程运行
   */
  protected boolean isRequired() {
    return true;
  }

  /**
   * 完成该时机前是否必须等待该任务结束 (异步任务也会等待)
   */
  protected boolean isBlocking() {
    return false;
  }

  protected boolean isEnabled() {
    return true;
  }

  /**
   * 抛出异常后是否再试一次
   */
  protected boolean isRetryable() {
    return false;
  }

  public String getName() {
    return getClass().getSimpleName();
  }

  /**
   * 该任务是否在给定时机运行
   */
  public final boolean runsOn(TaskRuntime runtime) {
    return (getRuntime() & runtime.getValue()) != 0 && acceptsRuntime(runtime);
  }
}
