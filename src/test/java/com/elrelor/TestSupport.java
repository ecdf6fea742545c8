package com.elrelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.torlabex.download.engine.db.MusicContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared test helpers: waiting on background work while the main looper runs, finding views, library songs. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (20 s at most), then asserts that it held. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        boolean held = condition.getAsBoolean();
        // What the condition's change posted to the main thread runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(held);
    }

    /**
     * Like {@link #waitFor(BooleanSupplier)}, but each round also moves the main looper's clock on
     * by tick, so that delayed posts (animations, debounces, retries) run too.
     */
    public static void waitFor(Duration tick, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(tick);
            Thread.sleep(20);
        }
        boolean held = condition.getAsBoolean();
        // What the condition's change posted to the main thread runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(held);
    }

    /** The first view of the given type in the tree below root (root included), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the view out on a 1080 x 1920 screen, so that a list binds its rows; returns it. */
    public static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /**
     * A local song or video as the start's background library sync stores it (the sync drops rows
     * whose file is gone): its file, 4 KB at path (under the app's files folder unless
     * absolute), and its row in the local media list, titled track, a video if path ends in .mp4.
     * columns: further column names and values, in pairs, which may replace these.
     */
    public static File addLocalMedia(String path, String track, Object... columns) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getFilesDir().toPath().resolve(path).toFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[4096]);
        ContentValues values = new ContentValues();
        values.put("track", track);
        values.put("title", track);
        values.put("file_path", file.getPath());
        values.put("src", file.getPath());
        values.put("folder", file.getParent());
        values.put("media_type", path.endsWith(".mp4") ? 0 : 2);
        values.put("play_list_id", 2147483646L);
        for (int i = 0; i < columns.length; i += 2) {
            values.putObject((String) columns[i], columns[i + 1]);
        }
        app.getContentResolver().insert(MusicContract.contentUri, values);
        return file;
    }

    /**
     * A song on the device (Robolectric's media store holds none): its file, 4 KB at path under the
     * app's files folder, and its media store row with title and artist, as the library sync
     * (LocalMediaSyncHelper.syncMediaLibrary) reads it. The device's videos stay empty.
     */
    public static File addDeviceSong(String path, String title, String artist) throws IOException {
        File file = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve(path).toFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[4096]);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(projection);
                if (uri.getPath().contains("/audio/")) {
                    rows.newRow().add(MediaStore.MediaColumns._ID, 1).add(MediaStore.MediaColumns.DATA, file.getPath())
                            .add(MediaStore.MediaColumns.TITLE, title).add(MediaStore.MediaColumns.SIZE, 4096)
                            .add(MediaStore.MediaColumns.ARTIST, artist);
                }
                return rows;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return file;
    }
}
