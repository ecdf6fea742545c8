package app.dialog2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import app.fragment.HomeTabsTest;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowDialog.reset();
        HomeTabsTest.closeHome();
        MediaPlayer.getInstance().stopAndClear();
    }

    /**
     * With notifications off, closing the now-playing screen after a while asks for them; once
     * the permission is given the prompt closes.
     */
    @Test
    public void closingThePlayerAsksForNotifications() throws Exception {
        shadowOf(app).grantPermissions(HomeTabsTest.MEDIA_PERMISSIONS);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        TestSupport.addLocalMedia("Tide.mp3", "Tide", "singer", "Ona", "download_status", 1);
        MainActivity main = HomeTabsTest.showTab(2);
        View row = (View) HomeTabsTest.waitForText(main.getWindow().getDecorView(), "Tide").getParent().getParent();
        row.findViewById(R.id.row_view).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertNotNull(play);
        PlayMainActivity player = Robolectric.buildActivity(PlayMainActivity.class, play).setup().get();

        // The user stays on the screen for 11 s (the screen reads the wall clock).
        Field openTime = PlayMainActivity.class.getDeclaredField("openTime");
        openTime.setAccessible(true);
        openTime.setLong(player, openTime.getLong(player) - 11_000);
        player.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The prompt among the dialogs shown (another screen's dialog may have shown after it).
        Dialog prompt = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof NotificationPermissionDialog).findFirst().orElse(null);
        assertTrue(prompt != null && prompt.isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prompt.findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prompt.isShowing());
    }
}
