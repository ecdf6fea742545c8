package com.galvalia.music.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.lyrics.ui.LyricSettingActivity;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.notification.ProtectedNotificationListenerService;
import com.torlabex.whatsapp.sticker.util.SystemReceiverRegistry;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import app.lyrics.desktop.MediaMetadataMonitor;
import app.lyrics.window.DefaultLyricWindow;
import app.lyrics.window.FullscreenLyricWindow;
import config.MusixmatchConfig;


/**
 * The home-screen widgets show the song that plays, and their buttons reach the player.
 * The play button is not pressed here: Robolectric's audio track takes the whole tone at once, so
 * the song is almost always within its last second, where the app's toggle rewinds instead of
 * pausing (the pause itself is PlayMainActivityTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicWidgetTest {
    private final int repeatMode = PlayQueueManager.getInstance().getRepeatMode();

    /**
     * No music site: an earlier test's site server, whose address is a process-wide setting,
     * kept the song from playing (before the start, which reads it).
     */
    @BeforeClass
    public static void noSite() {
        System.clearProperty("ytm.host");
        System.clearProperty("yt.host");
        System.clearProperty("suggest.host");
    }

    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
        // The play queue is the process's: its repeat mode goes back to what the test found.
        while (PlayQueueManager.getInstance().getRepeatMode() != repeatMode) {
            PlayQueueManager.getInstance().switchRepeatMode();
        }
    }

    @Test
    public void widgetsShowThePlayingSongAndTheirButtonsControlIt() throws Exception {
        PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        // The player tells its listeners of the play on the main thread, after its state changes.
        TestSupport.waitFor(() -> MediaPlayer.getInstance().getCurrentItem().equals(MusicPlayHelper.getLastPlayed()));
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(MusicAppSmallWidgetProvider.class, R.layout.widget_music_small);
        int large = widgets.createWidget(MusicAppLargeWidgetProvider.class, R.layout.widget_music_large);

        View smallView = widgets.getViewFor(small);
        assertEquals(app.getString(R.string.title_artist_format, "Evening Tone", "Sine Waves"),
                ((TextView) smallView.findViewById(R.id.title_text)).getText().toString());
        View largeView = widgets.getViewFor(large);
        assertEquals("Evening Tone", ((TextView) largeView.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Sine Waves", ((TextView) largeView.findViewById(R.id.artist_text)).getText().toString());
        // The repeat button goes through MusicWidgetReceiver to the play queue and back to the widget.
        int mode = PlayQueueManager.getInstance().getRepeatMode();
        largeView.findViewById(R.id.repeat_mode_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mode == PlayQueueManager.getInstance().getRepeatMode());
    }

    /** Job B7: with overlay access, the widget's lyrics button shows the playing song's floating lyrics. */
    @Test
    public void lyricsButtonShowsTheFloatingLyrics() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        Application app = RuntimeEnvironment.getApplication();
        // The home key closes the system dialogs (relayed as its inner action): the app is left for the home screen.
        app.sendBroadcast(new Intent(SystemReceiverRegistry.toInnerAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).setPackage(app.getPackageName()));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int large = widgets.createWidget(MusicAppLargeWidgetProvider.class, R.layout.widget_music_large);
        widgets.getViewFor(large).findViewById(R.id.lyrics_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DefaultLyricWindow.getInstance().isShowing());
        DefaultLyricWindow.getInstance().dismiss();
    }

    /**
     * With this app's song stopped and another app playing, "Show lyrics" on the
     * lyric settings screen turns the lyrics on and the metadata monitor follows the other app's
     * session: the lyric notification is posted, and the widget's lyrics button hides and shows
     * the floating lyrics of the other app's song.
     */
    @Test
    public void showLyricsFollowsAnotherPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + ProtectedNotificationListenerService.class.getName());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        MediaPlayer.getInstance().stopAndClear();
        MediaController other = new MediaController(app, new MediaSession(app, "other").getSessionToken());
        shadowOf(other).setPackageName("com.example.player");
        shadowOf(other).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Harbour Lights")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "The Tides").putLong(MediaMetadata.METADATA_KEY_DURATION, 200_000).build());
        shadowOf(other).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(other);
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);

        LyricSettingActivity settings = Robolectric.buildActivity(LyricSettingActivity.class).setup().get();
        settings.findViewById(R.id.lyric_switch).performClick();
        TestSupport.waitFor(Duration.ofMillis(100), () -> "Harbour Lights".equals(MediaMetadataMonitor.getInstance().getCurrentMetadata().track));
        assertTrue(MusixmatchConfig.isEnabled(app));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100001) != null);

        // On the home screen, the widget's lyrics button turns the lyrics off, then on over the other app's song.
        app.sendBroadcast(new Intent(SystemReceiverRegistry.toInnerAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).setPackage(app.getPackageName()));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int large = widgets.createWidget(MusicAppLargeWidgetProvider.class, R.layout.widget_music_large);
        widgets.getViewFor(large).findViewById(R.id.lyrics_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusixmatchConfig.isEnabled(app));
        widgets.getViewFor(large).findViewById(R.id.lyrics_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DefaultLyricWindow.getInstance().isShowing());
        assertEquals("com.example.player", MediaMetadataMonitor.getInstance().getCurrentMetadata().player);
        DefaultLyricWindow.getInstance().dismiss();
        FullscreenLyricWindow.getInstance().dismiss();
    }
}
