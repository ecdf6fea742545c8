package com.torlabex.download.engine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.linux.LinuxPaths;
import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.music.base.util.MusicDownloadHelper;
import com.sun.net.httpserver.HttpServer;
import com.torlabex.browser.ui.BrowserMainActivity;
import com.torlabex.download.engine.db.DownloadRecordDao;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.util.DownloadManager;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatchDownloadProviderActivityTest {
    private static final String PAGE = "https://www.youtube.com/watch?v=night1";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        FileUtils.deleteRecursively(new File(LinuxPaths.rootDir));
    }

    /** An installed engine whose yt-dlp describes the page with one webm audio format on the server. */
    private void engineWithPageOf(String audioUrl) throws Exception {
        String json = "{\"id\":\"night1\",\"title\":\"Night Drive\",\"duration\":1.0,\"formats\":["
                + "{\"format_id\":\"251\",\"url\":\"" + audioUrl + "\",\"ext\":\"webm\",\"vcodec\":\"none\",\"acodec\":\"opus\",\"abr\":130.0}]}";
        File ytDlp = new File(LinuxPaths.ytDlpDir, "yt-dlp");
        assertTrue(ytDlp.getParentFile().mkdirs());
        Files.write(ytDlp.toPath(), ("#!/bin/sh\ncat <<'EOF'\n" + json + "\nEOF\n").getBytes());
        assertTrue(ytDlp.setExecutable(true));
    }

    /**
     * The song list the app sends to the download screen is parsed by the engine, fetched, turned
     * from webm into mp3 by ffmpeg, kept in the app's download folder (a site video's song) and
     * recorded, and the download manager opens.
     */
    @Test
    public void sentSongsAreDownloadedAsMp3AndTheManagerOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        File webm = new File(tmp.getRoot(), "a.webm");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "sine=duration=1",
                "-c:a", "libopus", webm.getAbsolutePath()).start();
        assertEquals(0, ffmpeg.waitFor());
        byte[] audio = Files.readAllBytes(webm.toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/night.webm", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        server.start();
        engineWithPageOf("http://127.0.0.1:" + server.getAddress().getPort() + "/night.webm");

        MusicItemInfo song = new MusicItemInfo();
        song.sourceWebsiteUrl = PAGE;
        song.track = "Night Drive";
        song.mediaType = 2;
        MusicDownloadHelper.sendMusicItemsToApp(app, Collections.singletonList(song), Resolution.AUDIO_128K);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.elrelor.action.download", sent.getAction());
        // The download page that answers the action hands the songs on to the batch download screen.
        sent.setClassName(app, app.getPackageManager().resolveActivity(sent, 0).activityInfo.name);
        Robolectric.buildActivity(BrowserMainActivity.class, sent).setup();
        Intent batch = shadowOf(app).getNextStartedActivity();
        assertEquals(BatchDownloadProviderActivity.class.getName(), batch.getComponent().getClassName());
        Robolectric.buildActivity(BatchDownloadProviderActivity.class, batch).setup();

        DownloadItem done = null;
        for (int i = 0; i < 600 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<DownloadItem> items = DownloadRecordDao.queryBySourceUrl(app, PAGE);
            if (!items.isEmpty() && items.get(0).downloadStatus == 3) {
                done = items.get(0);
            }
            Thread.sleep(50);
        }
        assertTrue(done != null);
        File saved = new File(done.getDownloadedFilePath());
        assertTrue(saved.getName(), saved.getName().endsWith(".mp3"));
        assertTrue(DownloadManager.isInDownloadDir(saved.getAbsolutePath()));
        byte[] head = Files.readAllBytes(saved.toPath());
        assertEquals("ID3", new String(head, 0, 3));

        Intent manager = shadowOf(app).getNextStartedActivity();
        assertEquals("com.elrelor.action.download.manager", manager.getAction());
    }
}
