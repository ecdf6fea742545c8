package com.torlabex.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnalyzingMediaActivityTest {

    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
    }

    /** The library scan's completion broadcast ends the wait with RESULT_OK a second later. */
    @Test
    public void syncCompletedBroadcastFinishesWithOk() {
        ActivityController<AnalyzingMediaActivity> controller =
                Robolectric.buildActivity(AnalyzingMediaActivity.class).setup();
        AnalyzingMediaActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(activity.isFinishing());

        Intent done = new Intent("com.torlabex.action.lib.sync.completed");
        done.setPackage(activity.getPackageName());
        activity.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
