package com.galvalia.music.base.lyrics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import config.MusixmatchConfig;
import resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class LyricGuideActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Framework.init(app);
    }

    private Intent nextAfterGrant() {
        LyricGuideActivity activity = Robolectric.buildActivity(LyricGuideActivity.class).setup().get();
        activity.findViewById(ViewIds.actionButton).performClick();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void guideAsksForEachMissingPermissionInTurn() {
        ShadowSettings.setCanDrawOverlays(false);
        // NotificationManagerCompat keeps the last list it read in a static field: set it empty.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        assertEquals(LyricNtfPermissionGuideActivity.class.getName(), nextAfterGrant().getComponent().getClassName());

        // With notification access granted, the overlay permission comes next.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.example.Listener");
        assertEquals(LyricFloatPermissionGuideActivity.class.getName(), nextAfterGrant().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(LyricSettingActivity.class.getName(), nextAfterGrant().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("lyric_config", 0).getBoolean("guide_completed", false));
    }

    /** Lyrics turned on through the overlay grant, then off by the user, stay off when the page shows again. */
    @Test
    public void lyricsTurnedOffStayOffOnReturn() {
        ShadowSettings.setCanDrawOverlays(false);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.example.Listener");
        ActivityController<LyricSettingActivity> controller = Robolectric.buildActivity(LyricSettingActivity.class).setup();
        controller.get().findViewById(ViewIds.lyricSwitch).performClick();
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertTrue(MusixmatchConfig.isEnabled(app));

        controller.get().findViewById(ViewIds.lyricSwitch).performClick();
        controller.pause().resume();
        assertFalse(MusixmatchConfig.isEnabled(app));
    }
}
