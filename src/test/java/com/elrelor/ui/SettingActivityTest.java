package com.elrelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.elrelor.R;
import com.torlabex.browser.ui.BrowserMainActivity;
import com.torlabex.music.ui.MusicSettingActivity;
import com.dalmelia.lib.uitls.DebugFlags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.fragment.SettingsFragment;
import prefs.PreferenceStore;

/** Settings from the "mine" page's menu, About from the settings, Debug from a long press in About. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DebugFlags.setForced(false);
        PreferenceStore.remove("key_debug_log");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that answers the next intent the given screen started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        String name = next.getComponent() == null ? null : next.getComponent().getClassName();
        if (name == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(next, 0);
            assertEquals(next.getAction(), 1, found.size());
            name = found.get(0).activityInfo.name;
        }
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(name), next).setup().get();
        idle();
        return activity;
    }

    private AboutActivity openAbout() throws Exception {
        MusicSettingActivity mine = Robolectric.buildActivity(MusicSettingActivity.class).setup().get();
        idle();
        shadowOf(mine).clickMenuItem(R.id.download_setting_menu_item);
        SettingActivity settings = follow(mine);
        Fragment content = settings.getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertTrue(content instanceof SettingsFragment);
        content.getView().findViewById(R.id.about_item).performClick();
        return follow(settings);
    }

    @Test
    public void aboutOpensFromSettingsAndItsPrivacyLinkOpensThePage() throws Exception {
        AboutActivity about = openAbout();
        assertFalse(about.isFinishing());
        assertEquals(app.getString(R.string.about_build_format, 1),
                ((android.widget.TextView) about.findViewById(R.id.build_info_tv)).getText().toString());
        assertEquals("1.0", ((android.widget.TextView) about.findViewById(R.id.version_tv)).getText().toString());

        about.findViewById(R.id.privacy_tv).performClick();
        Intent page = shadowOf(about).peekNextStartedActivity();
        assertEquals("file:///android_asset/privacy_en.html", page.getStringExtra("url"));
        assertTrue(follow(about) instanceof BrowserMainActivity);
    }

    @Test
    public void longPressOnTheVersionOpensDebugWhoseSwitchTurnsLoggingOn() throws Exception {
        AboutActivity about = openAbout();
        about.findViewById(R.id.version_tv).performLongClick();
        DebugModeActivity debug = follow(about);
        assertFalse(DebugFlags.isLoggable());

        debug.findViewById(R.id.debug_log_switch).performClick();

        assertTrue(DebugFlags.isLoggable());
        // Kept for the next start, where AppMonitorTask reads it back.
        assertTrue(PreferenceStore.getBoolean(app.getString(R.string.pref_key_debug_log_forced), false));
    }

    @Test
    public void rotationKeepsOneSettingsPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().recreate().get();
        idle();
        assertEquals(1, settings.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.content_container).count());
    }
}
