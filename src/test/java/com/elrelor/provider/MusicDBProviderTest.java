package com.elrelor.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import sticker.StickerTable;

@RunWith(RobolectricTestRunner.class)
public class MusicDBProviderTest {

  private Application app;
  private ContentResolver resolver;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    Framework.init(app);
    resolver = app.getContentResolver();
  }

  @Test
  public void insertsQueriesUpdatesAndDeletesThroughTheManifestAuthority() throws Exception {
    // The song's file is there: the start's background library sync drops rows whose file is gone.
    File song = new File(app.getFilesDir(), "song.mp3");
    song.createNewFile();
    ContentValues values = new ContentValues();
    values.put("track", "Song");
    values.put("file_path", song.getPath());
    Uri row = resolver.insert(MusicContract.contentUri, values);
    assertNotNull(row);

    ContentValues update = new ContentValues();
    update.put("singer", "Singer");
    assertEquals(1, resolver.update(row, update, null, null));

    Cursor cursor = resolver.query(MusicContract.contentUri, new String[]{"track", "singer", "media_type"},
        "file_path=?", new String[]{song.getPath()}, null);
    assertTrue(cursor.moveToFirst());
    assertEquals("Song", cursor.getString(0));
    assertEquals("Singer", cursor.getString(1));
    assertEquals(0, cursor.getInt(2));
    cursor.close();

    assertEquals(1, resolver.delete(MusicContract.contentUri, "_id=?", new String[]{String.valueOf(ContentUris.parseId(row))}));
  }

  @Test
  public void upgradeAddsMissingTablesAndColumnsAndFillsSrc() throws Exception {
    // The app's start has opened the database: closed and removed, so the old one below is opened.
    ContentProviderClient client = resolver.acquireContentProviderClient(MusicContract.contentUri);
    ((MusicDBProvider) client.getLocalContentProvider()).getDbHelper().close();
    client.close();
    app.deleteDatabase("music.db");
    File file = app.getDatabasePath("music.db");
    file.getParentFile().mkdirs();
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
    old.execSQL("create table music_item(_id integer primary key, track text, file_path text, media_type integer DEFAULT 0)");
    File song = new File(app.getFilesDir(), "old.mp3");
    song.createNewFile();
    old.execSQL("insert into music_item(_id, track, file_path) values(1, 'Old', ?)", new Object[]{song.getPath()});
    old.setVersion(27);
    old.close();
    // A background task of the start may have opened the removed file again meanwhile.
    client = resolver.acquireContentProviderClient(MusicContract.contentUri);
    ((MusicDBProvider) client.getLocalContentProvider()).getDbHelper().close();
    client.close();

    Cursor cursor = resolver.query(MusicContract.contentUri, null, null, null, null);
    assertTrue(cursor.moveToFirst());
    assertEquals("Old", cursor.getString(cursor.getColumnIndexOrThrow("track")));
    assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("syn_status")));
    cursor.close();
    resolver.query(StickerTable.CONTENT_URI, null, null, null, null).close();

    // version 27 runs the src task in the background: src is filled from file_path
    String src = null;
    for (int i = 0; i < 100 && src == null; i++) {
      Thread.sleep(50);
      cursor = resolver.query(MusicContract.contentUri, new String[]{"src"}, "_id=1", null, null);
      cursor.moveToFirst();
      src = cursor.getString(0);
      cursor.close();
    }
    assertEquals(song.getPath(), src);
  }
}
