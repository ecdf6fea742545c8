package com.torlabex.download.engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.ui.WiFiOnlyTipActivity;
import com.torlabex.download.engine.ui.YTNotSupportActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** The notice screens that UrlValidator opens on the way to playing or downloading. */
@RunWith(RobolectricTestRunner.class)
public class UrlValidatorScreensTest {
    private Application app;
    private Activity caller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A streamed song on mobile data with Wi-Fi-only set shows the tip, which opens the Wi-Fi settings. */
    @Test
    public void wifiOnlyBlocksAStreamedSongOnMobileDataAndTheTipOpensTheWifiSettings() {
        prefs.PreferenceStore.putBoolean("wifi_only", true);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), mobile);
        MusicItemInfo song = new MusicItemInfo();
        song.title = "Streamed";
        song.sourceWebsiteUrl = "https://video.example/v/7";

        UrlValidator.openMusicPlayer(caller, song);
        Intent tip = shadowOf(caller).getNextStartedActivity();
        assertEquals(WiFiOnlyTipActivity.class.getName(), tip.getComponent().getClassName());

        WiFiOnlyTipActivity activity = Robolectric.buildActivity(WiFiOnlyTipActivity.class, tip).setup().get();
        activity.findViewById(R.id.settings_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elrelor.action.settings.wifi", settings.getAction());
        assertTrue(app.getPackageManager().resolveActivity(settings, 0) != null);
        assertTrue(activity.isFinishing());
    }

    /**
     * The download-unavailable notice: in safe mode (this build's cloak) it is a plain notice whose
     * one button confirms; it closes with OK.
     */
    @Test
    public void theDownloadUnavailableNoticeConfirmsAndClosesWithOk() {
        UrlValidator.openYtNotSupport(caller);
        Intent notice = shadowOf(caller).getNextStartedActivity();
        assertEquals(YTNotSupportActivity.class.getName(), notice.getComponent().getClassName());

        YTNotSupportActivity activity = Robolectric.buildActivity(YTNotSupportActivity.class, notice).setup().get();
        assertTrue(Framework.getConfig().isSafeMode());
        TextView button = activity.findViewById(R.id.action_button);
        assertEquals(app.getString(R.string.confirm_label), button.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.feedback_view).getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** The channel-join notification carries the icon that the app ships under its name as its large icon. */
    @Test
    public void theChannelNotificationCarriesTheAppsIcon() {
        UrlValidator.showWhatsappChannelNotification(app, "Joined");
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3001);
        assertTrue(posted.getLargeIcon() != null);
    }
}
