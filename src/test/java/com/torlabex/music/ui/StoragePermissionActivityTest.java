package com.torlabex.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.download.engine.db.MusicDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import app.base.FragmentTabAdapter;
import app.fragment.MainFragment;
import app.fragment.HomeTabsTest;
import app.library.ui2.DownloadedNoHeaderFragment;

/** The permission screen that the library's rows open (Offline music) syncs the library once granted. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionActivityTest {
    @Test
    public void grantingFromTheLibraryRowsScreenSyncsTheDeviceMedia() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sync at start, without the permission, read no media; the device holds a song.
        TestSupport.waitFor(() -> SharePreferenceManager.showGuide("key_scan_completed", false));
        TestSupport.addDeviceSong("Music/night_ferry.mp3", "Night Ferry", "The Tides");
        Intent analysis = grantFromTheScreen(app);
        assertEquals(AnalyzingMediaActivity.class.getName(), analysis.getComponent().getClassName());
        Robolectric.buildActivity(AnalyzingMediaActivity.class, analysis).setup();
        TestSupport.waitFor(Duration.ofMillis(20), () -> MusicDbHelper.getMusicItems(app, "title='Night Ferry'", null).size() == 1);
    }

    /** The main screen open under it lists the synced song on its Downloaded page, which stays under its title. */
    @Test
    public void theOpenMainScreensDownloadedPageListsTheSongOnceGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.waitFor(() -> SharePreferenceManager.showGuide("key_scan_completed", false));
        TestSupport.addDeviceSong("Music/night_ferry.mp3", "Night Ferry", "The Tides");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = home.get().findViewById(R.id.status_tabs);
        FragmentTabAdapter pages = (FragmentTabAdapter) ((ViewPager2) home.get().findViewById(R.id.view_pager)).getAdapter();
        home.pause().stop();
        ActivityController<AnalyzingMediaActivity> analysing = Robolectric.buildActivity(AnalyzingMediaActivity.class, grantFromTheScreen(app)).setup();
        TestSupport.waitFor(Duration.ofMillis(20), analysing.get()::isFinishing);
        analysing.pause().stop().destroy();
        home.start().resume();

        assertEquals("Downloaded", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_item_name)).getText().toString());
        tabs.getTabAt(1).select();
        HomeTabsTest.waitForText(pages.findFragmentAt(1).getView(), "Night Ferry");
        // pages bound anew (the last tab, then this one) are built in the order of the titles
        tabs.getTabAt(5).select();
        shadowOf(Looper.getMainLooper()).idle();
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pages.findFragmentAt(1) instanceof DownloadedNoHeaderFragment);

        // Remade as a rotation does, the home is one MainFragment with each title over its own page
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, home.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment).count());
        tabs = home.get().findViewById(R.id.status_tabs);
        pages = (FragmentTabAdapter) ((ViewPager2) home.get().findViewById(R.id.view_pager)).getAdapter();
        for (int i = 1; i <= 2; i++) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            String title = ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_item_name)).getText().toString();
            assertEquals(title, pages.findFragmentAt(i) instanceof DownloadedNoHeaderFragment ? "Downloaded" : "Playlists");
        }
        home.pause().stop().destroy();
    }

    /** Taps the permission screen's button and grants what it asks; returns the screen it opens. */
    private static Intent grantFromTheScreen(Application app) {
        StoragePermissionActivity screen = Robolectric.buildActivity(StoragePermissionActivity.class).setup().get();
        screen.findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }
}
