package com.torlabex.music.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.MusicDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/** Issue 30.3: the permission screen that the library's rows open (Offline music) syncs the library once granted. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionActivityTest {
    @Test
    public void grantingFromTheLibraryRowsScreenSyncsTheDeviceMedia() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sync at start, without the permission, read no media; the device holds a song.
        TestSupport.waitFor(() -> SharePreferenceManager.showGuide("key_scan_completed", false));
        TestSupport.addDeviceSong("Music/night_ferry.mp3", "Night Ferry", "The Tides");
        StoragePermissionActivity screen = Robolectric.buildActivity(StoragePermissionActivity.class).setup().get();
        screen.findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();

        Intent analysis = shadowOf(screen).getNextStartedActivity();
        assertEquals(AnalyzingMediaActivity.class.getName(), analysis.getComponent().getClassName());
        Robolectric.buildActivity(AnalyzingMediaActivity.class, analysis).setup();
        TestSupport.waitFor(Duration.ofMillis(20), () -> MusicDbHelper.getMusicItems(app, "title='Night Ferry'", null).size() == 1);
    }
}
