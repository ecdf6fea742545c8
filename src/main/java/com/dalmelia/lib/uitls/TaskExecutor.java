package com.dalmelia.lib.uitls;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the main thread. execute(r) uses a small shared pool; execute(r, true) the
 * unbounded pool for slow (disk, network) work. Results go back with ThreadUtils.runOnUiThread.
 */
public final class TaskExecutor {
    private static final String TAG = "TaskExecutor";
    private static final ExecutorService DEFAULT_POOL = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), new NamedThreadFactory("task"));
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(new NamedThreadFactory("io"));

    private TaskExecutor() {
    }

    public static void execute(Runnable runnable) {
        DEFAULT_POOL.execute(new SafeRunnable(runnable));
    }

    public static void execute(Runnable runnable, boolean io) {
        (io ? IO_POOL : DEFAULT_POOL).execute(new SafeRunnable(runnable));
    }

    /** Runs the named job on its own background thread. */
    public static void execute(String name, Runnable runnable) {
        Thread thread = new Thread(new SafeRunnable(runnable), name);
        thread.start();
    }

    /** Runs the wrapped runnable and logs what it throws instead of ending the thread or the app. */
    public static class SafeRunnable implements Runnable {
        private final Runnable runnable;

        public SafeRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                Log.e(TAG, "task failed", e);
            }
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
