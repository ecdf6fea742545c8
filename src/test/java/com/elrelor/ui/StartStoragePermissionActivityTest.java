package com.elrelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.music.ui.AnalyzingMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The first start: the splash, the storage permission screen, the media analysis, then home. */
@RunWith(RobolectricTestRunner.class)
public class StartStoragePermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void grantingMediaPermissionAnalysesMediaThenOpensHome() throws Exception {
        // The sync at start, without the permission, read no media; the device holds a song.
        TestSupport.waitFor(() -> SharePreferenceManager.showGuide("key_scan_completed", false));
        TestSupport.addDeviceSong("Music/harbour_lights.mp3", "Harbour Lights", "The Tides");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent intent = next(splash);
        assertEquals(StartStoragePermissionActivity.class.getName(), intent.getComponent().getClassName());

        StartStoragePermissionActivity onboarding =
                Robolectric.buildActivity(StartStoragePermissionActivity.class, intent).setup().get();
        onboarding.findViewById(R.id.agree_btn).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(onboarding).getLastRequestedPermission();
        assertNotNull(request);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();

        Intent analysis = next(onboarding);
        assertEquals(AnalyzingMediaActivity.class.getName(), analysis.getComponent().getClassName());
        AnalyzingMediaActivity analysing = Robolectric.buildActivity(AnalyzingMediaActivity.class, analysis).setup().get();
        long opened = SystemClock.uptimeMillis();
        // The grant syncs the library: the device's song is in it, and the analysing screen ends
        // on the sync's end, before its 8 s bar fills.
        TestSupport.waitFor(Duration.ofMillis(20), analysing::isFinishing);
        assertTrue(SystemClock.uptimeMillis() - opened < 8000);
        assertEquals(1, MusicDbHelper.getMusicItems(app, "title='Harbour Lights'", null).size());
        shadowOf(onboarding).receiveResult(analysis, Activity.RESULT_OK, null);
        idle();

        assertEquals(MainActivity.class.getName(), next(onboarding).getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void splashGoesHomeWhenMediaPermissionIsHeld() {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }
}
