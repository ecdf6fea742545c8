package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.elrelor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** The guides and tips. */
@RunWith(RobolectricTestRunner.class)
public class MusicGuidesTest {
    /** The download guide leads to the music-app guide, whose last step opens the installed music app. */
    @Test
    public void downloadGuideLeadsToTheInstalledMusicApp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName spotify = new ComponentName("com.spotify.music", "com.spotify.music.MainActivity");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(spotify);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(spotify, launcher);

        DownloadMusicGuideActivity first = Robolectric.buildActivity(DownloadMusicGuideActivity.class).setup().get();
        first.findViewById(R.id.confirm_button).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MusicDownloadGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        MusicDownloadGuideActivity guide = Robolectric.buildActivity(MusicDownloadGuideActivity.class, next).setup().get();
        guide.findViewById(R.id.action_btn).performClick();
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.view_pager)).getCurrentItem());
        guide.findViewById(R.id.action_btn).performClick();
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.view_pager)).getCurrentItem());
        guide.findViewById(R.id.action_btn).performClick();
        Intent opened = shadowOf(guide).getNextStartedActivity();
        assertEquals("com.spotify.music", opened.getComponent().getPackageName());
        assertTrue(guide.isFinishing());
    }

    /** The background-run tip shows the notification permission dialog, and closing it closes the tip. */
    @Test
    public void backgroundRunTipShowsThePermissionDialog() {
        BGRunTIPActivity tip = Robolectric.buildActivity(BGRunTIPActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(tip.isFinishing());
    }
}
