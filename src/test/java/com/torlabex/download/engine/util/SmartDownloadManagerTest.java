package com.torlabex.download.engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.sun.net.httpserver.HttpServer;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class SmartDownloadManagerTest {
    private static final String PAGE = "https://video.example/watch?v=abc";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private ContentValues song() {
        ContentValues values = new ContentValues();
        values.put("play_list_id", AlbumArtistDao.FAVORITE_PLAYLIST_ID);
        values.put("track", "Saved Song");
        values.put("source_website_url", PAGE);
        values.put("yt_video_id", "abc");
        values.put("media_type", 2);
        values.putNull("file_path");
        return values;
    }

    private Cursor row() {
        Cursor c = app.getContentResolver().query(MusicContract.CONTENT_URI, new String[]{"file_path", "download_status"},
                "yt_video_id=?", new String[]{"abc"}, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void savedSongIsFetchedIntoThePrivateDirAsSmartDownload() throws Exception {
        byte[] audio = "ID3 audio bytes".getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.mp3", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        server.start();
        try {
            MediaFormat format = new MediaFormat(2, "http://127.0.0.1:" + server.getAddress().getPort() + "/a.mp3");
            format.resolution = Resolution.AUDIO_128K;
            format.ext = "mp3";
            SourceInfo.MediaItem media = new SourceInfo.MediaItem();
            media.allTypeMediaList.add(format);
            SourceInfo info = new SourceInfo(PAGE);
            info.mediaItemList.add(media);
            WebsiteMediaManager.putDetectedVideoInfo(PAGE, info);
            app.getContentResolver().insert(MusicContract.CONTENT_URI, song());

            SmartDownloadManager.start(app);
            for (int i = 0; i < 200 && SmartDownloadManager.isRunning(); i++) {
                Thread.sleep(50);
            }

            Cursor c = row();
            File file = new File(c.getString(0));
            assertEquals(2, c.getInt(1));
            c.close();
            assertTrue(DownloadManager.isInDownloadDir(file.getAbsolutePath()));
            assertEquals(audio.length, file.length());
        } finally {
            server.stop(0);
        }
    }
}
