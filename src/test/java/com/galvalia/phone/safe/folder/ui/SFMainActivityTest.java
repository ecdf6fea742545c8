package com.galvalia.phone.safe.folder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.MusicContract;
import com.galvalia.music.base.ui.FolderVideoListActivity;
import com.galvalia.music.base.ui.MediaFolderActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.dialog2.MusicItemMenuDialog2;
import app.dialog4.ProgressDialogHelper;
import com.galvalia.phone.safe.folder.ui.view.OpenAnimView;
import vaultexport.ExportTask;

/** Files join the vault from a song menu and from its own picker, and leave it by move or export. */
@RunWith(RobolectricTestRunner.class)
public class SFMainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The library's provider outlives a test.
        app.getContentResolver().delete(MusicContract.contentUri, "track = ?", new String[]{"Tide"});
    }

    private static RecyclerView list(SFMainActivity vault, int tab) {
        ViewPager2 pager = vault.findViewById(R.id.pager_view);
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.layout(vault.getSupportFragmentManager().findFragmentByTag("f" + tab)
                .getView().findViewById(R.id.recycler_view));
    }

    private static TextView button(PopupWindow popup, String text) {
        ViewGroup bar = (ViewGroup) popup.getContentView();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (text.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                return (TextView) bar.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    /** The video tab's folders open a folder's videos; a row's menu moves the video into the vault. */
    @Test
    public void aVideoMovedInFromItsMenuIsListedAndMovesBackOut() throws Exception {
        Framework.init(app);
        File video = TestSupport.addLocalMedia("clips/tide.mp4", "Tide");
        MediaFolderActivity folders = Robolectric.buildActivity(MediaFolderActivity.class,
                new Intent(app, MediaFolderActivity.class).putExtra("mediaType", 0)).setup().get();
        RecyclerView folderList = folders.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(20), () -> TestSupport.layout(folderList).getChildCount() > 0);
        for (int i = 0; i < folderList.getChildCount(); i++) {
            View row = folderList.getChildAt(i);
            if ("clips".equals(((TextView) row.findViewById(R.id.folder_name)).getText().toString())) {
                row.findViewById(R.id.item_container).performClick();
            }
        }
        Intent open = shadowOf(folders).getNextStartedActivity();
        FolderVideoListActivity videos = Robolectric.buildActivity(FolderVideoListActivity.class, open).setup().get();
        RecyclerView videoList = videos.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(20), () -> TestSupport.layout(videoList).getChildCount() == 1);
        videoList.getChildAt(0).findViewById(R.id.menu_button).performClick();
        MusicItemMenuDialog2 menu = (MusicItemMenuDialog2) ShadowDialog.getLatestDialog();
        View vaultItem = menu.findViewById(R.id.vault_item);
        assertEquals(View.VISIBLE, vaultItem.getVisibility());
        vaultItem.performClick();
        TestSupport.waitFor(Duration.ofMillis(20), () -> !video.exists());

        Framework.getVaultManager().openVault(videos);
        SFMainActivity vault = Robolectric.buildActivity(SFMainActivity.class, shadowOf(videos).getNextStartedActivity())
                .setup().get();
        TestSupport.waitFor(Duration.ofMillis(20), () -> list(vault, 0).getChildCount() == 2);
        list(vault, 0).getChildAt(1).performLongClick();
        assertEquals(vault.getString(R.string.vault_selected, 1), vault.getSupportActionBar().getTitle().toString());
        button(shadowOf(app).getLatestPopupWindow(), vault.getString(R.string.vault_move_action)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        TestSupport.waitFor(Duration.ofMillis(20), () -> video.exists());
        TestSupport.waitFor(Duration.ofMillis(20), () -> list(vault, 0).getChildCount() == 1);
    }

    @Test
    public void aPickedDocumentJoinsTheFileTabAndIsExported() throws Exception {
        File notes = tmp.newFile("notes.txt");
        Files.write(notes.toPath(), new byte[]{4, 5, 6});
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Framework.getVaultManager().openVault(home);
        SFMainActivity vault = Robolectric.buildActivity(SFMainActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // The door opens over the tabs, its halves stay apart, and it is gone once open.
        ViewGroup decor = (ViewGroup) vault.getWindow().getDecorView();
        OpenAnimView door = (OpenAnimView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.VISIBLE, door.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400 + OpenAnimView.DURATION));
        assertTrue(door.findViewById(R.id.left_img).getAnimation().getFillAfter());
        assertEquals(View.GONE, door.getVisibility());
        TestSupport.waitFor(Duration.ofMillis(20), () -> list(vault, 1).getChildCount() == 1);
        list(vault, 1).getChildAt(0).findViewById(R.id.add_file_button).performClick();
        Intent pick = shadowOf(vault).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(vault).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        TestSupport.waitFor(Duration.ofMillis(20), () -> list(vault, 1).getChildCount() == 2);

        list(vault, 1).getChildAt(1).performLongClick();
        button(shadowOf(app).getLatestPopupWindow(), vault.getString(R.string.vault_export_action)).performClick();
        File exported = new File(ExportTask.getExportDir(), "notes.txt");
        TestSupport.waitFor(Duration.ofMillis(20), exported::exists);
        TestSupport.waitFor(Duration.ofMillis(20), () -> list(vault, 1).getChildCount() == 1);
        assertEquals(3, exported.length());
    }

    /** The export's progress dialog shows again after a back press or a dismiss closed it. */
    @Test
    public void theProgressDialogShowsAgainOnceClosed() {
        Framework.init(app);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialogHelper progress = new ProgressDialogHelper();
        progress.show(screen);
        ShadowDialog.getLatestDialog().cancel();
        progress.show(screen);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        progress.dismiss();
        progress.show(screen);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
