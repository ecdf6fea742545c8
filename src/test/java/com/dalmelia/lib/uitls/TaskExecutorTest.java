package com.dalmelia.lib.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {
    @Test
    public void workRunsInTheBackgroundAndItsResultIsPostedToTheMainThread() throws Exception {
        Thread main = Thread.currentThread();
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Thread> delivered = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);

        TaskExecutor.execute(() -> {
            worker.set(Thread.currentThread());
            ThreadUtils.runOnUiThread(() -> delivered.set(Thread.currentThread()));
            done.countDown();
        }, true);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotEquals(main, worker.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, delivered.get());
    }

    @Test
    public void aFailingTaskDoesNotStopTheTasksAfterIt() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 8; i++) {
            TaskExecutor.execute(() -> {
                throw new IllegalStateException("task failed");
            });
        }
        TaskExecutor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
