package app.lyrics.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.galvalia.music.base.lyrics.view.FullLyricWindowView;
import com.galvalia.music.base.lyrics.view.lyricview.SubPLyricContentView;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.util.SystemReceiverRegistry;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import app.lyrics.window.DefaultLyricWindow;
import app.lyrics.window.FullscreenLyricWindow;
import config.MusixmatchConfig;
import musicsources.LyricSourceServer;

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

    /**
     * With the lyrics on and another player's song playing, Home turns the float
     * into the full-screen lyrics, which show the song and its lyric.
     */
    @Test
    public void fullScreenLyricsAfterHomeShowTheSongAndItsLyric() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LyricSourceServer sources = lyricsShown(app);
        // The home key closes the system dialogs (relayed as its inner action): the app is left.
        app.sendBroadcast(new Intent(SystemReceiverRegistry.toInnerAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Metadata song = new Metadata("The Tides", "Harbour Lights");
        song.player = "com.example.player";
        MediaMetadataMonitor.getInstance().updateMetadata(song, true);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            View window = fullScreenLyrics(app);
            assertEquals("Harbour Lights", ((TextView) window.findViewById(R.id.track_tv)).getText().toString());
            assertEquals("The Tides", ((TextView) window.findViewById(R.id.artist_tv)).getText().toString());
            SubPLyricContentView lyric = TestSupport.find(window, SubPLyricContentView.class);
            TestSupport.waitFor(Duration.ofMillis(50), () -> lyric.getLyric() != null);
            assertTrue(lyric.getLyric().lineBody, lyric.getLyric().lineBody.contains("The harbour lights are calling"));
        } finally {
            FullscreenLyricWindow.getInstance().dismiss();
            LyricHelper.clearCache();
            sources.stop();
        }
    }

    /**
     * Our own library song played in the app, then Home: the full-screen lyrics
     * follow the player's position, also after a seek (their clock stood at 0, on line 1).
     */
    @Test
    public void fullScreenLyricsOfOurOwnSongFollowThePlayerAfterASeek() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LyricSourceServer sources = lyricsShown(app);
        ShadowAudioTrack.addAudioDataListener(PlayMainActivityTest.REAL_TIME);
        try {
            SubPLyricContentView lyric = ownSongLyricsAfterHome(app);
            MediaPlayer.getInstance().seekTo(18_000);
            TestSupport.waitFor(Duration.ofMillis(10), () -> lyric.getAttachMetadata().position >= 18_000 && lyric.getLyric() != null);
            assertTrue(lyric.getPlayTime() >= 18_000);
            assertEquals(1, lyric.getCurrentLine());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(PlayMainActivityTest.REAL_TIME);
            MediaPlayer.getInstance().stopAndClear();
            FullscreenLyricWindow.getInstance().dismiss();
            LyricHelper.clearCache();
            sources.stop();
        }
    }

    /**
     * Our own song paused while its float shows: the float's line stands at the
     * paused position while time passes (its clock ran on from the play), and moves on after play.
     */
    @Test
    public void fullScreenLyricsStandStillWhileTheSongIsPaused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LyricSourceServer sources = lyricsShown(app);
        ShadowAudioTrack.addAudioDataListener(PlayMainActivityTest.REAL_TIME);
        try {
            SubPLyricContentView lyric = ownSongLyricsAfterHome(app);
            MediaPlayer.getInstance().pause();
            TestSupport.waitFor(() -> !MediaMetadataMonitor.getInstance().getCurrentMetadata().isPlaying);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertTrue(lyric.getPlayTime() < 3_000);
            assertEquals(0, lyric.getCurrentLine());

            MediaPlayer.getInstance().resume();
            TestSupport.waitFor(() -> MediaMetadataMonitor.getInstance().getCurrentMetadata().isPlaying);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertEquals(1, lyric.getCurrentLine());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(PlayMainActivityTest.REAL_TIME);
            MediaPlayer.getInstance().stopAndClear();
            FullscreenLyricWindow.getInstance().dismiss();
            LyricHelper.clearCache();
            sources.stop();
        }
    }

    /** Our own library song played in the app, then Home: the full-screen lyrics' view, its lyric loaded. */
    private static SubPLyricContentView ownSongLyricsAfterHome(Application app) throws Exception {
        PlayMainActivityTest.playLocalSong("North Road", "Kestrel", 2);
        // Home: the app goes to the background, and the float turns full-screen once the song plays.
        DesktopLyricManager.getInstance();
        app.sendBroadcast(new Intent("com.action.app.status.changed").putExtra("isForeground", false).setPackage(app.getPackageName()));
        TestSupport.waitFor(Duration.ofMillis(10), () -> fullScreenLyrics(app) != null);
        SubPLyricContentView lyric = TestSupport.find(fullScreenLyrics(app), SubPLyricContentView.class);
        TestSupport.waitFor(Duration.ofMillis(10), () -> lyric.getLyric() != null);
        return lyric;
    }

    /** The lyric sources' stand-in, with the float allowed, players followed and "Show lyrics" on. */
    private static LyricSourceServer lyricsShown(Application app) throws Exception {
        LyricSourceServer sources = LyricSourceServer.start();
        MusixmatchConfig.readAddresses();
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.torlabex.whatsapp.sticker.notification.ProtectedNotificationListenerService");
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        MusixmatchConfig.setEnabled(app, true);
        return sources;
    }

    private static View fullScreenLyrics(Application app) {
        View window = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            window = view instanceof FullLyricWindowView ? view : window;
        }
        return window;
    }
}
