package com.torlabex.download.engine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MPermissionActivityTest {
    @After
    public void tearDown() {
        ShadowSettings.setCanDrawOverlays(false);
    }

    /** The prompt sends the user to the system setting and, once it is on, closes with OK. */
    @Test
    public void thePromptOpensTheSettingAndClosesWithOkOnceItIsOn() {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MPermissionActivity> controller = Robolectric.buildActivity(MPermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MPermissionActivity.class)).setup();
        MPermissionActivity activity = controller.get();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.primary_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
