package com.galvalia.music.base.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sync.SyncCleaner;

@RunWith(RobolectricTestRunner.class)
public class MusicScanFolderHelperTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Framework.init(app);
    }

    private List<String> localPaths() {
        List<String> paths = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(MusicContract.CONTENT_URI, new String[]{"file_path"},
                "play_list_id=2147483646", null, "file_path ASC")) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** Adding a scan folder scans it and its subfolders and stores each music file once. */
    @Test
    public void addedFolderIsScannedIntoTheLibrary() throws Exception {
        File folder = new File(app.getFilesDir(), "scan");
        new File(folder, "sub").mkdirs();
        new File(folder, "a.mp3").createNewFile();
        new File(folder, "sub/b.mp3").createNewFile();
        new File(folder, "notes.txt").createNewFile();
        new File(folder, "clip.mp4").createNewFile();

        MusicScanFolderHelper.addScanFolder(app, 2, folder.getAbsolutePath());
        long deadline = System.currentTimeMillis() + 10000;
        while (localPaths().size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        List<String> expected = new ArrayList<>();
        expected.add(new File(folder, "a.mp3").getAbsolutePath());
        expected.add(new File(folder, "sub/b.mp3").getAbsolutePath());
        assertEquals(expected, localPaths());

        // A second scan of the same folder adds nothing.
        scanner.MediaScanner.scan(app, 2);
        assertEquals(expected, localPaths());
    }

    /** After a sync a file inserted twice keeps a single row. */
    @Test
    public void cleanerDropsDuplicateRows() throws Exception {
        // a real file: the start's background library sync drops rows whose file is missing
        File twice = new File(app.getFilesDir(), "twice.mp3");
        twice.createNewFile();
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("file_path", twice.getPath());
        row.put("play_list_id", 2147483646L);
        app.getContentResolver().insert(MusicContract.CONTENT_URI, row);
        app.getContentResolver().insert(MusicContract.CONTENT_URI, row);

        SyncCleaner.cleanStaleEntries(app);

        List<String> expected = new ArrayList<>();
        expected.add(twice.getPath());
        assertEquals(expected, localPaths());
    }
}
