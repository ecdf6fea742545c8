package com.elrelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared test helpers: waiting on background work while the main looper runs, and finding views. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (20 s at most), then asserts that it held. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        boolean held = condition.getAsBoolean();
        // What the condition's change posted to the main thread runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(held);
    }

    /**
     * Like {@link #waitFor(BooleanSupplier)}, but each round also moves the main looper's clock on
     * by tick, so that delayed posts (animations, debounces, retries) run too.
     */
    public static void waitFor(Duration tick, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(tick);
            Thread.sleep(20);
        }
        boolean held = condition.getAsBoolean();
        // What the condition's change posted to the main thread runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(held);
    }

    /** The first view of the given type in the tree below root (root included), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
