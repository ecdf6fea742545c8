package com.dalmelia.lib.uitls;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a task on the main thread when the content at any of its Uris changes. Changes that come
 * within the task's delay of each other run it once, after the last one.
 */
public final class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Runnable, Entry> entries = new HashMap<>();

    /** A task to register; any Runnable will do. */
    public abstract static class Task implements Runnable {
    }

    /** A task that runs at most once in the given number of seconds. */
    public abstract static class ThrottledRunnable extends Task {
        private final long intervalMillis;
        private long lastRun;

        public ThrottledRunnable(int intervalSeconds) {
            this.intervalMillis = intervalSeconds * 1000L;
        }

        boolean tryAcquire() {
            long now = SystemClock.elapsedRealtime();
            if (lastRun != 0 && now - lastRun < intervalMillis) {
                return false;
            }
            lastRun = now;
            return true;
        }
    }

    private final class Entry extends ContentObserver {
        final Context context;
        final Runnable task;
        final long delay;
        final Runnable fire;

        Entry(Context context, Runnable task, long delay) {
            super(handler);
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.task = task;
            this.delay = delay;
            this.fire = () -> {
                if (!(task instanceof ThrottledRunnable) || ((ThrottledRunnable) task).tryAcquire()) {
                    task.run();
                }
            };
        }

        @Override
        public void onChange(boolean selfChange) {
            handler.removeCallbacks(fire);
            handler.postDelayed(fire, delay);
        }
    }

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Context context, Runnable task, Uri... uris) {
        register(context, task, 0L, uris);
    }

    public void register(Context context, Runnable task, String... uris) {
        register(context, task, 0L, uris);
    }

    public void register(Context context, Runnable task, long delayMillis, String... uris) {
        List<Uri> list = new ArrayList<>();
        for (String uri : uris) {
            list.add(Uri.parse(uri));
        }
        register(context, task, delayMillis, list.toArray(new Uri[0]));
    }

    /** Registers the task for the Uris and their descendants; a task registered again is replaced. */
    public synchronized void register(Context context, Runnable task, long delayMillis, Uri... uris) {
        unregister(context, task);
        Entry entry = new Entry(context, task, delayMillis);
        for (Uri uri : uris) {
            entry.context.getContentResolver().registerContentObserver(uri, true, entry);
        }
        entries.put(task, entry);
    }

    public synchronized void unregister(Context context, Runnable task) {
        Entry entry = entries.remove(task);
        if (entry != null) {
            handler.removeCallbacks(entry.fire);
            entry.context.getContentResolver().unregisterContentObserver(entry);
        }
    }
}
