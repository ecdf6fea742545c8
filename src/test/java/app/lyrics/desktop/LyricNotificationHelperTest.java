package app.lyrics.desktop;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.elrelor.R;
import com.galvalia.music.base.lyrics.Metadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import config.MusixmatchConfig;

@RunWith(RobolectricTestRunner.class)
public class LyricNotificationHelperTest {

    /** The lyric notification of another player's song has a switch that turns the lyrics off. */
    @Test
    public void notificationSwitchTurnsTheLyricsOff() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.torlabex.whatsapp.sticker.notification.ProtectedNotificationListenerService");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MusixmatchConfig.setEnabled(app, true);
        Metadata song = new Metadata("The Tides", "Harbour Lights");
        song.player = "com.example.player";
        MediaMetadataMonitor.getInstance().updateMetadata(song, true);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View shown = shadowOf(notifications).getNotification(100001).contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.lyric_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusixmatchConfig.isEnabled(app));
    }
}
