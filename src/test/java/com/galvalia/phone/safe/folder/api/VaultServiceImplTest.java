package com.galvalia.phone.safe.folder.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Looper;

import com.elrelor.TestSupport;
import com.galvalia.phone.safe.folder.db.VaultItemInfo;
import com.galvalia.phone.safe.folder.ui.SFMainActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import vault.VaultUris;
import vaultdata.VaultItemLoader;
import vaultexport.ExportTask;

@RunWith(RobolectricTestRunner.class)
public class VaultServiceImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The app database's vault table, as the app's provider serves it. */
    public static class VaultTableProvider extends ContentProvider {
        private SQLiteOpenHelper helper;

        @Override
        public boolean onCreate() {
            helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    VaultUris.createTable(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int o, int n) {
                }
            };
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return helper.getReadableDatabase().query(uri.getLastPathSegment(), p, s, a, null, null, o);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return helper.getWritableDatabase().delete(uri.getLastPathSegment(), s, a);
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        Framework.init(app);
        Robolectric.setupContentProvider(VaultTableProvider.class, BaseConstants.AUTHORITY);
    }

    @Test
    public void aSongMovesIntoTheVaultAndBackOut() throws Exception {
        File song = tmp.newFile("song.mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        List<Boolean> results = new ArrayList<>();
        new VaultServiceImpl().add2Vault(app, List.of(song.getPath()), results::add);
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals(List.of(true), results);
        assertFalse(song.exists());

        List<VaultItemInfo> songs = VaultItemLoader.loadItems(app, VaultItemInfo.TYPE_AUDIO, -1, null, -1);
        assertEquals(1, songs.size());
        assertEquals("song.mp3", songs.get(0).name);
        assertTrue(new File(songs.get(0).path).exists());
        assertTrue(VaultItemLoader.load(app, VaultItemInfo.TYPE_MEDIA, null, null, null).isEmpty());

        assertTrue(ExportTask.moveOut(app, songs.get(0), new File(songs.get(0).originPath)));
        assertTrue(song.exists());
        assertTrue(VaultItemLoader.loadItems(app, VaultItemInfo.TYPE_AUDIO, -1, null, -1).isEmpty());
    }

    @Test
    public void theVaultScreenListsItsTabs() {
        SFMainActivity activity = Robolectric.buildActivity(SFMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(com.elrelor.R.id.tab_layout_view);
        assertEquals(3, tabs.getTabCount());
    }

    @Test
    public void aMissingFileFailsAndOpenVaultShowsTheVault() {
        assertFalse(VaultServiceImpl.add(app, new File(tmp.getRoot(), "gone.mp3").getPath()));
        new VaultServiceImpl().openVault(app);
        assertEquals(SFMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
