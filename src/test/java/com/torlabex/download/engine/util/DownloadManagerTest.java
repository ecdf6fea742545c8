package com.torlabex.download.engine.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.elrelor.TestSupport;
import com.sun.net.httpserver.HttpServer;
import com.torlabex.download.engine.download.DownloadInfo;
import com.torlabex.download.engine.db.DownloadRecordDao;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.ui.ReviewWhenDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import downloader.DownloadCallback;
import downloader.Downloader;
import downloader.DownloaderFactory;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * A downloaded webm song is converted to mp3 by ffmpeg, saved to the device's media store
     * (as the host has it) and added to the library; a second later the pro banner screen opens.
     */
    @Test
    public void aDownloadedWebmSongLandsAsMp3InTheLibraryAndOpensTheProBanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File webm = new File(app.getCacheDir(), "tone.webm");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=1",
                "-c:a", "libopus", webm.getPath()).inheritIO().start().waitFor());
        byte[] audio = Files.readAllBytes(webm.toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.webm", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        server.start();
        try {
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            String page = "https://music.example/track/1";
            MediaFormat format = new MediaFormat(2, "http://127.0.0.1:" + server.getAddress().getPort() + "/a.webm");
            format.ext = "webm";
            SourceInfo info = new SourceInfo(page);
            info.title = "Tide";
            DownloadManager.getInstance().enqueueTask(app, new DownloadItem(info, format), null);

            DownloadItem[] done = new DownloadItem[1];
            TestSupport.waitFor(Duration.ofMillis(100), () -> {
                List<DownloadItem> items = DownloadRecordDao.queryBySourceUrl(app, page);
                done[0] = items.isEmpty() ? null : items.get(0);
                return done[0] != null && done[0].downloadStatus == 3
                        && shadowOf(screen).peekNextStartedActivity() != null;
            });
            assertTrue(done[0].getDownloadedFilePath().endsWith(".mp3"));
            MusicItemInfo probe = new MusicItemInfo();
            probe.localFilePath = done[0].getDownloadedFilePath();
            assertEquals("Tide", MusicDbHelper.findExistingItem(app, probe).track);
            Intent banner = shadowOf(screen).getNextStartedActivity();
            assertEquals(ReviewWhenDownloadActivity.class.getName(), banner.getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    /** Two items queued back to back (as a batch is): the second starts when the first is done. */
    @Test
    public void aBatchDownloadsEveryItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] audio = "ID3 batch".getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        server.start();
        try {
            String[] pages = {"https://music.example/batch/1", "https://music.example/batch/2"};
            for (String page : pages) {
                MediaFormat format = new MediaFormat(2, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + page.hashCode() + ".mp3");
                format.ext = "mp3";
                SourceInfo info = new SourceInfo(page);
                info.title = "Batch " + page.charAt(page.length() - 1);
                DownloadManager.getInstance().enqueueTask(app, new DownloadItem(info, format), null);
            }

            TestSupport.waitFor(Duration.ofMillis(100), () -> {
                for (String page : pages) {
                    List<DownloadItem> items = DownloadRecordDao.queryBySourceUrl(app, page);
                    if (items.isEmpty() || items.get(0).downloadStatus != 3) {
                        return false;
                    }
                }
                return true;
            });
        } finally {
            server.stop(0);
        }
    }

    /**
     * A queued song whose page can't be parsed (as a batch queues it: the page and a resolution,
     * no link yet) is marked failed, and the queue goes on to the next item.
     */
    @Test
    public void aSongWhosePageCannotBeParsedFailsAndTheQueueGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] audio = "ID3 next".getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".mp3") ? audio : "<html><body>no media</body></html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String page = base + "/page/unparsed";
            DownloadItem song = new DownloadItem(page);
            song.resolution = Resolution.AUDIO_128K;
            song.downloadMediaFormat = new MediaFormat(2, "");
            song.downloadMediaFormat.resolution = Resolution.AUDIO_128K;
            DownloadManager.getInstance().enqueueTask(app, song, null);
            String next = "https://music.example/after-unparsed";
            MediaFormat format = new MediaFormat(2, base + "/next.mp3");
            format.ext = "mp3";
            SourceInfo info = new SourceInfo(next);
            info.title = "Next";
            DownloadManager.getInstance().enqueueTask(app, new DownloadItem(info, format), null);

            TestSupport.waitFor(Duration.ofMillis(100), () ->
                    DownloadRecordDao.queryBySourceUrl(app, page).get(0).downloadStatus == 2
                            && DownloadRecordDao.queryBySourceUrl(app, next).get(0).downloadStatus == 3);
        } finally {
            server.stop(0);
        }
    }

    /**
     * A download paused and resumed at once (cancel, then start again while the first request still
     * waits for data) is finished once, by the second start, and the file holds the whole media.
     */
    @Test
    public void aDownloadResumedRightAfterItsCancelCompletesOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] media = new byte[256 * 1024];
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) (i * 31 + i / 1024);
        }
        int head = 64 * 1024;
        CountDownLatch rest = new CountDownLatch(1);
        AtomicInteger served = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/resume.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null) {
                    exchange.sendResponseHeaders(200, media.length);
                    out.write(media, 0, head);
                    out.flush();
                    rest.await(20, TimeUnit.SECONDS);
                    out.write(media, head, media.length - head);
                } else {
                    int from = Integer.parseInt(range.replaceAll("\\D", ""));
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (media.length - 1) + "/" + media.length);
                    exchange.sendResponseHeaders(206, media.length - from);
                    out.write(media, from, media.length - from);
                }
            } catch (IOException | InterruptedException e) {
                // the client stopped reading
            } finally {
                served.incrementAndGet();
            }
        });
        server.start();
        try {
            MediaFormat format = new MediaFormat(0, "http://127.0.0.1:" + server.getAddress().getPort() + "/resume.mp4");
            format.ext = "mp4";
            SourceInfo info = new SourceInfo("https://video.example/resume");
            info.title = "Resume";
            Downloader downloader = DownloaderFactory.create(app, new DownloadItem(info, format));
            File file = new File(app.getCacheDir(), "resume.mp4");
            file.delete();
            CountDownLatch started = new CountDownLatch(1);
            AtomicInteger completed = new AtomicInteger();
            AtomicReference<Throwable> error = new AtomicReference<>();
            DownloadCallback callback = new DownloadCallback() {
                @Override
                public void onProgress(String downloadUrl, DownloadInfo progress) {
                    started.countDown();
                }

                @Override
                public void onError(String downloadUrl, Throwable e) {
                    error.set(e);
                }

                @Override
                public void onCompleted(String downloadUrl, File done) {
                    completed.incrementAndGet();
                }
            };
            downloader.start(file, callback);
            assertTrue(started.await(20, TimeUnit.SECONDS));
            downloader.cancel();
            downloader.start(file, callback);
            rest.countDown();

            TestSupport.waitFor(() -> served.get() == 2 && completed.get() > 0);
            Thread.sleep(500);
            assertNull(error.get());
            assertEquals(1, completed.get());
            assertArrayEquals(media, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }

    /** An item queued again after its download is answered with the file it was saved to. */
    @Test
    public void anItemQueuedAgainAfterItsDownloadIsAnsweredWithItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File saved = new File(app.getCacheDir(), "Again.mp3");
        Files.write(saved.toPath(), "ID3 again".getBytes());
        MediaFormat format = new MediaFormat(2, "http://127.0.0.1:1/again.mp3");
        format.ext = "mp3";
        SourceInfo info = new SourceInfo("https://music.example/again");
        info.title = "Again";
        DownloadItem record = new DownloadItem(info, format);
        record.downloadStatus = 3;
        record.downloadMediaFormat.localFilePath = saved.getPath();
        DownloadRecordDao.insert(app, record);

        AtomicReference<File> answered = new AtomicReference<>();
        DownloadManager.getInstance().enqueueTask(app, new DownloadItem(info, new MediaFormat(2, format.url)), new DownloadCallback() {
            @Override
            public void onProgress(String downloadUrl, DownloadInfo progress) {
            }

            @Override
            public void onError(String downloadUrl, Throwable e) {
            }

            @Override
            public void onCompleted(String downloadUrl, File done) {
                answered.set(done);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saved, answered.get());
    }

    /**
     * A song saved to the library under the name of one of the user's songs there, whose row the
     * store hands back as it takes no new one, keeps the user's song when the store won't have it
     * written.
     */
    @Test
    public void aSongSavedOverOneTheStoreWontWriteKeepsTheUsersSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SongStore store = Robolectric.setupContentProvider(SongStore.class, MediaStore.AUTHORITY);
        store.song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Tide.mp3");
        store.song.getParentFile().mkdirs();
        Files.write(store.song.toPath(), "ID3 the user's own Tide".getBytes());
        File download = new File(app.getCacheDir(), "tide-download.mp3");
        Files.write(download.toPath(), "ID3 Tide".getBytes());
        MusicItemInfo song = new MusicItemInfo();
        song.track = "Tide";
        song.mediaType = 2;
        song.localFilePath = download.getPath();

        assertFalse(DownloadManager.saveToLibrary(app, song));
        assertEquals("ID3 the user's own Tide", new String(Files.readAllBytes(store.song.toPath())));
    }

    /**
     * A shorter song saved to the library over one of the user's songs of that name, whose row the
     * store hands back, replaces it whole: no end of the old song is left after it.
     */
    @Test
    public void aShorterSongSavedOverOneOfTheUsersReplacesItWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SongStore store = Robolectric.setupContentProvider(SongStore.class, MediaStore.AUTHORITY);
        store.song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Tide.mp3");
        store.song.getParentFile().mkdirs();
        Files.write(store.song.toPath(), "ID3 the user's own Tide".getBytes());
        store.writable = true;
        File download = new File(app.getCacheDir(), "tide-download.mp3");
        Files.write(download.toPath(), "ID3 Tide".getBytes());
        MusicItemInfo song = new MusicItemInfo();
        song.track = "Tide";
        song.mediaType = 2;
        song.localFilePath = download.getPath();

        assertTrue(DownloadManager.saveToLibrary(app, song));
        assertEquals("ID3 Tide", new String(Files.readAllBytes(store.song.toPath())));
    }

    /**
     * The device's media store holding one song of the user's (its file is deleted with its row): it
     * takes no new row, and opens the song for writing only when writable.
     */
    public static class SongStore extends ContentProvider {
        File song;
        boolean writable;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!writable && mode.contains("w")) {
                throw new FileNotFoundException("not writable: " + uri);
            }
            return ParcelFileDescriptor.open(song, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[]{MediaStore.MediaColumns.DATA} : projection);
            if (song.exists() && ("1".equals(uri.getLastPathSegment()) || args != null && Arrays.asList(args).contains(song.getPath()))) {
                cursor.newRow().add(MediaStore.MediaColumns._ID, 1).add(MediaStore.MediaColumns.DATA, song.getPath());
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return song.delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
