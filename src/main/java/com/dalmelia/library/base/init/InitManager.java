package com.dalmelia.library.base.init;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dalmelia.lib.logger.SLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 初始化任务的注册表; 按时机运行已注册的任务, 顺序即注册顺序
 */
public final class InitManager {

  /** 延迟任务的延迟时间 */
  static final long DELAY_MS = 3000;

  private static final List<InitTask> TASKS = new ArrayList<>();
  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "init-task");
    thread.setDaemon(true);
    return thread;
  });

  private InitManager() {
  }

  public static void addTask(InitTask task) {
    if (task instanceof InitTaskGroup) {
      ((InitTaskGroup) task).tasks();
    }
    synchronized (TASKS) {
      TASKS.add(task);
    }
  }

  static List<InitTask> getTasks() {
    synchronized (TASKS) {
      return new ArrayList<>(TASKS);
    }
  }

  /**
   * 运行所有接受该时机的已注册任务; 同步任务和阻塞的异步任务都结束后在主线程调用 onDone
   */
  static void run(Context context, InitTask.TaskRuntime runtime, Runnable onDone) {
    SLogger.d("run init tasks, runtime: " + runtime);
    runAll(runtime, getTasks(), onDone);
  }

  static void runAll(InitTask.TaskRuntime runtime, List<InitTask> tasks, Runnable onDone) {
    AtomicInteger pending = new AtomicInteger(1);
    Runnable finished = () -> {
      if (pending.decrementAndGet() == 0 && onDone != null) {
        MAIN.post(onDone);
      }
    };
    for (InitTask task : tasks) {
      if (!task.isEnabled() || !task.runsOn(runtime)
          || (!task.isRequired() && !isMainProcess(task.context))) {
        continue;
      }
      boolean blocking = task.isBlocking() && !task.isDelayed();
      if (blocking) {
        pending.incrementAndGet();
      }
      // 组里阻塞的子任务结束前, 该时机也未完成
      boolean group = task instanceof InitTaskGroup && !task.isDelayed();
      if (group) {
        pending.incrementAndGet();
      }
      Runnable body = () -> {
        if (group) {
          ((InitTaskGroup) task).run(runtime, finished);
        } else {
          runSafely(task, runtime);
        }
        if (blocking) {
          finished.run();
        }
      };
      Runnable start = task.isAsync() ? () -> EXECUTOR.execute(body) : body;
      if (task.isDelayed()) {
        MAIN.postDelayed(start, DELAY_MS);
      } else {
        start.run();
      }
    }
    finished.run();
  }

  private static void runSafely(InitTask task, InitTask.TaskRuntime runtime) {
    try {
      task.run(runtime);
    } catch (Throwable t) {
      SLogger.e("init task failed: " + task.getName(), t);
      if (task.isRetryable()) {
        try {
          task.run(runtime);
        } catch (Throwable again) {
          SLogger.e("init task failed again: " + task.getName(), again);
        }
      }
    }
  }

  static boolean isMainProcess(Context context) {
    if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      return true;
    }
    return context.getPackageName().equals(Application.getProcessName());
  }
}
