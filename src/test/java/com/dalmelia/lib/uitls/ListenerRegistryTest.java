package com.dalmelia.lib.uitls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ListenerRegistryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Uri uri = Uri.parse("content://com.elrelor/music");

    @Test
    public void changesWithinTheDelayRunTheTaskOnceAndNoneAfterUnregister() {
        AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;
        ListenerRegistry.getInstance().register(context, task, 200L, uri);

        context.getContentResolver().notifyChange(Uri.withAppendedPath(uri, "1"), null);
        context.getContentResolver().notifyChange(uri, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        context.getContentResolver().notifyChange(uri, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(1, runs.get());

        ListenerRegistry.getInstance().unregister(context, task);
        context.getContentResolver().notifyChange(uri, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, runs.get());
    }
}
