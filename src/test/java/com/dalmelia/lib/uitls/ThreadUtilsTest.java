package com.dalmelia.lib.uitls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {
    @Test
    public void mainProcessRunsTheMainProcessTasks() {
        assertTrue(ThreadUtils.isMainProcess(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aContextIsAliveUntilItsActivityFinishes() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ThreadUtils.isActivityAlive(app));
        assertTrue(ThreadUtils.isActivityAlive(controller.get()));
        controller.get().finish();
        assertFalse(ThreadUtils.isActivityAlive(controller.get()));
        assertFalse(ThreadUtils.isActivityAlive(null));
    }
}
