package app.lyrics.desktop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.music.base.lyrics.Metadata;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import app.lyrics.window.DefaultLyricWindow;
import config.MusixmatchConfig;

@RunWith(RobolectricTestRunner.class)
public class DesktopLyricManagerTest {

    /** With overlay and notification access, the toggle opens the floating lyrics and closes them again. */
    @Test
    public void toggleShowsAndHidesTheFloatingLyrics() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.torlabex.whatsapp.sticker.notification.ProtectedNotificationListenerService");
        MediaMetadataMonitor.getInstance().updateMetadata(new Metadata("Artist", "Track"), false);

        // The floating window shows while this app is in the background.
        DesktopLyricManager.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("com.action.app.status.changed").putExtra("isForeground", false).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        DesktopLyricManager.getInstance().toggleWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusixmatchConfig.isEnabled(app));
        assertTrue(DefaultLyricWindow.getInstance().isShowing());

        DesktopLyricManager.getInstance().toggleWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusixmatchConfig.isEnabled(app));
        assertFalse(DefaultLyricWindow.getInstance().isShowing());
    }
}
