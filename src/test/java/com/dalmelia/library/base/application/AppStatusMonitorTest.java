package com.dalmelia.library.base.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStatusMonitorTest {
    @Test
    public void followsTheStartedActivitiesAndAnnouncesEachChange() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        AppStatusMonitor monitor = AppStatusMonitor.getInstance();
        assertFalse(monitor.isAppForeground());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(monitor.isAppForeground());
        assertTrue(monitor.getActiveActivities().contains(Activity.class.getName()));
        assertSame(controller.get(), ActivityTracker.getInstance().getTopActivity());

        controller.pause().stop();
        assertFalse(monitor.isAppForeground());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.action.app.status.changed", last.getAction());
        assertFalse(last.getBooleanExtra("isForeground", true));

        controller.destroy();
        assertNull(ActivityTracker.getInstance().getTopActivity());
    }

    @Test
    public void aRotationIsNoTripToTheBackground() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        int sent = shadowOf(app).getBroadcastIntents().size();

        controller.recreate();

        assertTrue(AppStatusMonitor.getInstance().isAppForeground());
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
    }
}
