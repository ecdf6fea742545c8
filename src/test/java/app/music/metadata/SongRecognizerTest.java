package app.music.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.elrelor.R;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.app.youtube.music.ui.RelatedTabTest;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.shazam.ShazamTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.audio.ShazamSegmentRecognizerTest;
import config.RemoteConfig;
import matchserver.LocalMatchServer;
import stubsite.SiteServer;

/** The metadata pass: a local song that starts playing is recognized and its library row updated. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShazamSegmentRecognizerTest.TimedExtractor.class)
public class SongRecognizerTest {
    private LocalMatchServer server;

    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
        System.clearProperty("shazamkit.base_url");
        System.clearProperty("music.apple.base");
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
        if (server != null) server.close();
    }

    @Test
    public void playedLocalSongGetsTheRecognizedTitleAndArtist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        SiteServer.start();
        server = ShazamTest.tideServer(60);
        System.setProperty("music.apple.base", "");
        RemoteConfig.save(app, "{\"music\":{\"apple_tokens\":\"" + server.issueToken() + "\"}}");
        byte[] song = ShazamTest.song(1, 16000, 0, 60);
        File file = new File(app.getFilesDir(), "track02.raw");
        Files.write(file.toPath(), song);
        ShazamTest.decodes(file.getPath(), song);
        MusicItemInfo item = new MusicItemInfo();
        item.title = "track02";
        // The "Unknown artist" placeholder counts as no artist tag: the recognized one replaces it.
        item.artist = app.getString(R.string.default_artist_name);
        item.localFilePath = file.getPath();
        item.mediaType = 2;
        item.durationOfMs = 60_000;

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayHelper.playList(caller, "test", item, Collections.singletonList(item));
        MediaPlayer.getInstance().playWithCurrentMode(item);
        MusicItemInfo probe = new MusicItemInfo();
        probe.localFilePath = file.getPath();
        MusicItemInfo row = null;
        long end = System.currentTimeMillis() + 40_000;
        while ((row == null || !"Tide".equals(row.track)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            row = MusicDbHelper.findExistingItem(app, probe);
        }

        assertEquals("Tide", row.track);
        assertEquals("Ona", row.artist);
    }

    @Test
    public void slowCatalogueKeepsTheRecognizedSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ShazamTest.tideServer(60);
        RemoteConfig.save(app, "{\"music\":{\"apple_tokens\":\"" + server.issueToken() + "\"}}");
        byte[] song = ShazamTest.song(1, 16000, 0, 60);
        File file = new File(app.getFilesDir(), "track03.raw");
        Files.write(file.toPath(), song);
        ShazamTest.decodes(file.getPath(), song);
        MusicItemInfo item = new MusicItemInfo();
        item.localFilePath = file.getPath();
        item.durationOfMs = 60_000;
        AtomicReference<MusicItemInfo> found = new AtomicReference<>();
        // The catalogue takes each lookup and never answers, so every lookup waits out its 10 s.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("music.apple.base", "http://127.0.0.1:" + silent.getLocalPort());
            Thread thread = new Thread(() -> found.set(SongRecognizer.recognize(app, item)));
            thread.start();
            while (thread.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }

        assertEquals("Tide", found.get().track);
    }

    @Test
    @Config(application = RelatedTabTest.ThreeDayOldInstall.class)
    public void songWithoutPosterGetsTheMusicSitesArtwork() throws Exception {
        SiteServer.start();
        Application app = RuntimeEnvironment.getApplication();
        RemoteConfig.save(app, "{\"app_update\":{\"music_library\":{\"normal_status\":true}}}");
        YTStoreHelper.refresh();
        MusicItemInfo item = new MusicItemInfo();
        item.ytVideoId = "cat00000003";
        item.mediaType = 2;
        AtomicReference<TSongInfo> found = new AtomicReference<>();
        Thread thread = new Thread(() -> found.set(TrackResolver.resolveTrack(item)));
        thread.start();
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("cat00000003", found.get().ytVideoId);
        assertNotNull(found.get().artworkUrl);
    }
}
