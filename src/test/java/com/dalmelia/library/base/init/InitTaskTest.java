package com.dalmelia.library.base.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrelor.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitTaskTest {

  private final Context app = RuntimeEnvironment.getApplication();
  private final List<String> ran = new ArrayList<>();

  private class Task extends InitTask {
    final String name;
    final int mask;
    InitTask.TaskRuntime only;
    boolean enabled = true;
    int failures;

    Task(String name, int mask) {
      super(app);
      this.name = name;
      this.mask = mask;
    }

    @Override
    protected void run(TaskRuntime runtime) {
      ran.add(name + ":" + runtime);
      if (failures-- > 0) {
        throw new IllegalStateException("fails");
      }
    }

    @Override
    protected int getRuntime() {
      return mask;
    }

    @Override
    protected boolean acceptsRuntime(TaskRuntime runtime) {
      return only == null || only == runtime;
    }

    @Override
    protected boolean isEnabled() {
      return enabled;
    }

    @Override
    protected boolean isRetryable() {
      return name.startsWith("retry");
    }
  }

  private static int mask(InitTask.TaskRuntime... runtimes) {
    int mask = 0;
    for (InitTask.TaskRuntime r : runtimes) {
      mask |= r.getValue();
    }
    return mask;
  }

  @Test
  public void tasksRunAtTheirRuntimesInRegistrationOrder() {
    Task a = new Task("a", mask(InitTask.TaskRuntime.application, InitTask.TaskRuntime.home));
    Task b = new Task("b", mask(InitTask.TaskRuntime.home, InitTask.TaskRuntime.active));
    b.only = InitTask.TaskRuntime.active;
    Task c = new Task("c", mask(InitTask.TaskRuntime.home));
    Task off = new Task("off", mask(InitTask.TaskRuntime.home));
    off.enabled = false;
    List<InitTask> tasks = Arrays.asList(a, b, c, off);

    InitManager.runAll(InitTask.TaskRuntime.home, tasks, null);
    InitManager.runAll(InitTask.TaskRuntime.active, tasks, null);
    InitManager.runAll(InitTask.TaskRuntime.application, tasks, null);

    assertEquals(Arrays.asList("a:home", "c:home", "b:active", "a:application"), ran);
  }

  @Test
  public void groupRunsEachChildAtItsOwnRuntimeAndCreatesThemOnce() {
    int[] created = {0};
    InitTaskGroup group = new InitTaskGroup(app) {
      @Override
      public List createInitTasks() {
        created[0]++;
        return Arrays.asList(new Task("home", mask(InitTask.TaskRuntime.home)),
            new Task("config", mask(InitTask.TaskRuntime.config_updated)));
      }
    };
    InitManager.runAll(InitTask.TaskRuntime.home, Arrays.asList(group), null);
    InitManager.runAll(InitTask.TaskRuntime.config_updated, Arrays.asList(group), null);

    assertEquals(Arrays.asList("home:home", "config:config_updated"), ran);
    assertEquals(1, created[0]);
  }

  @Test
  public void failedTaskIsRetriedOnceOnlyWhenRetryableAndLaterTasksStillRun() {
    Task retry = new Task("retry", mask(InitTask.TaskRuntime.home));
    retry.failures = 1;
    Task once = new Task("once", mask(InitTask.TaskRuntime.home));
    once.failures = 5;
    Task after = new Task("after", mask(InitTask.TaskRuntime.home));

    InitManager.runAll(InitTask.TaskRuntime.home, Arrays.asList(retry, once, after), null);

    assertEquals(Arrays.asList("retry:home", "retry:home", "once:home", "after:home"), ran);
  }

  @Test
  public void completionIsBroadcastAfterBlockingBackgroundTasksFinish() throws Exception {
    // The app's own start has posted its completion already; it is delivered before this run.
    shadowOf(Looper.getMainLooper()).idle();
    Task slow = new Task("slow", mask(InitTask.TaskRuntime.SPLASH_WAIT)) {
      @Override
      protected void run(TaskRuntime runtime) {
        try {
          Thread.sleep(200);
        } catch (InterruptedException ignore) {
        }
        synchronized (ran) {
          ran.add("slow");
        }
      }

      @Override
      protected boolean isAsync() {
        return true;
      }

      @Override
      protected boolean isBlocking() {
        return true;
      }
    };
    InitManager.addTask(slow);
    List<String> completed = new ArrayList<>();
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        synchronized (ran) {
          completed.add(intent.getStringExtra("runtime") + " after " + ran);
        }
      }
    }, new IntentFilter(InitTaskRunner.ACTION_INIT_COMPLETED));

    InitTaskRunner.runTask(app, InitTask.TaskRuntime.SPLASH_WAIT);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(completed.isEmpty());
    TestSupport.waitFor(() -> !completed.isEmpty());
    assertEquals(Arrays.asList("SPLASH_WAIT after [slow]"), completed);
  }

  @Test
  public void completionWaitsForABlockingBackgroundTaskInsideAGroup() throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    Task slow = new Task("slow", mask(InitTask.TaskRuntime.SPLASH_WAIT)) {
      @Override
      protected void run(TaskRuntime runtime) {
        try {
          Thread.sleep(200);
        } catch (InterruptedException ignore) {
        }
        synchronized (ran) {
          ran.add("slow");
        }
      }

      @Override
      protected boolean isAsync() {
        return true;
      }

      @Override
      protected boolean isBlocking() {
        return true;
      }
    };
    InitManager.addTask(new InitTaskGroup(app) {
      @Override
      public List createInitTasks() {
        return Arrays.asList(slow);
      }
    });
    List<String> completed = new ArrayList<>();
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        synchronized (ran) {
          completed.add(intent.getStringExtra("runtime") + " after " + ran);
        }
      }
    }, new IntentFilter(InitTaskRunner.ACTION_INIT_COMPLETED));

    InitTaskRunner.runTask(app, InitTask.TaskRuntime.SPLASH_WAIT);
    shadowOf(Looper.getMainLooper()).idle();
    TestSupport.waitFor(() -> !completed.isEmpty());
    assertEquals(Arrays.asList("SPLASH_WAIT after [slow]"), completed);
  }
}
