package com.torlabex.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.music.util.MBackupRestoreHelper;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import app.dialog.ActivityPromptDialog;
import app.dialog.BackupPromptDialog;
import app.fragment.HomeTabsTest;
import storageserver.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class MusicBackupRestoreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A signed-in user backs a playlist up to the cloud and gets it back after deleting it. */
    @Test
    public void backupThenRestoreBringsADeletedPlaylistBack() throws Exception {
        shadowOf(app).grantPermissions(HomeTabsTest.MEDIA_PERMISSIONS);
        Framework.getAccountService().login(null);
        TestSupport.addLocalMedia("Tide.mp3", "Tide", "singer", "Ona", "download_status", 1);
        PlayListInfo road = new PlayListInfo();
        road.name = "Road";
        road.id = MediaRecordDb.insertPlayList(app, road);
        MusicItemInfo tide = MediaRecordDb.getMusicItems(app, "track='Tide'", null).get(0);
        MediaRecordDb.addItemToPlaylistReplacing(app, tide, road.id);
        Intent account = new Intent(BaseConstants.getAccountAction()).setPackage(app.getPackageName());
        MusicBackupRestoreActivity screen = Robolectric.buildActivity(MusicBackupRestoreActivity.class, account).setup().get();

        screen.findViewById(R.id.restore_row).performClick();
        TestSupport.waitFor(() -> MBackupRestoreHelper.getLastBackupTime() > 0);
        MediaRecordDb.deletePlayList(app, road);
        MediaRecordDb.deletePlaylistItem(app, road.id, tide);
        screen.findViewById(R.id.permission_row).performClick();

        TestSupport.waitFor(() -> !MediaRecordDb.queryPlayLists(app, "name='Road'", null).isEmpty());
        long restored = MediaRecordDb.queryPlayLists(app, "name='Road'", null).get(0).id;
        TestSupport.waitFor(() -> !MediaRecordDb.getMusicItems(app, "play_list_id=" + restored, null).isEmpty());
        List<MusicItemInfo> songs = MediaRecordDb.getMusicItems(app, "play_list_id=" + restored, null);
        assertEquals("Tide", songs.get(0).getTrack());
    }

    /** Backup by code uploads the library's snapshot to the object storage and shows its code. */
    @Test
    public void backupByCodeUploadsASnapshotAndShowsItsCode() throws Exception {
        StorageServer storage = StorageServer.start();
        try {
            PlayListInfo road = new PlayListInfo();
            road.name = "Road";
            MediaRecordDb.insertPlayList(app, road);
            MusicBackupRestoreActivity screen = Robolectric.buildActivity(MusicBackupRestoreActivity.class).setup().get();

            screen.findViewById(R.id.tips_row).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.backup_btn).performClick();

            TextView code = sheet.findViewById(R.id.code_tv);
            TestSupport.waitFor(() -> code.getText().toString().matches("\\d{16}"));
            byte[] snapshot = storage.get("example-public-bucket",
                    "res/music_backup/" + Framework.getConfig().getAppName() + "/" + code.getText() + ".json");
            assertTrue(new String(snapshot, StandardCharsets.UTF_8).contains("Road"));
        } finally {
            storage.stop();
        }
    }

    /** Restore by the code that backup by code showed brings a deleted playlist back. */
    @Test
    public void restoreByCodeBringsADeletedPlaylistBack() throws Exception {
        StorageServer storage = StorageServer.start();
        try {
            PlayListInfo road = new PlayListInfo();
            road.name = "Road";
            road.id = MediaRecordDb.insertPlayList(app, road);
            MusicBackupRestoreActivity screen = Robolectric.buildActivity(MusicBackupRestoreActivity.class).setup().get();
            screen.findViewById(R.id.tips_row).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.backup_btn).performClick();
            TextView code = sheet.findViewById(R.id.code_tv);
            TestSupport.waitFor(() -> code.getText().toString().matches("\\d{16}"));
            MediaRecordDb.deletePlayList(app, road);

            sheet.findViewById(R.id.restore_btn).performClick();
            Dialog input = ShadowDialog.getLatestDialog();
            ((TextView) input.findViewById(R.id.edit_text)).setText(code.getText());
            input.findViewById(R.id.ok_btn).performClick();

            TestSupport.waitFor(() -> !sheet.isShowing());
            assertEquals(1, MediaRecordDb.queryPlayLists(app, "name='Road'", null).size());
        } finally {
            storage.stop();
        }
    }

    /** A signed-in user switches automatic backup on; the prompt it brings up closes from its button. */
    @Test
    public void switchingAutoBackupOnPromptsAndIsKept() throws Exception {
        Framework.getAccountService().login(null);
        MusicBackupRestoreActivity screen = Robolectric.buildActivity(MusicBackupRestoreActivity.class).setup().get();

        assertTrue(screen.findViewById(R.id.auto_backup_switch).isShown());
        screen.findViewById(R.id.auto_backup_switch).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ActivityPromptDialog && prompt.isShowing());
        prompt.findViewById(R.id.action_btn).performClick();

        assertFalse(prompt.isShowing());
        assertTrue(MBackupRestoreHelper.isBackupEnabled());
    }

    /** A week after install, the home screen asks a user with a playlist to back up; yes opens the backup screen. */
    @Test
    public void homeAsksForABackupAWeekAfterInstall() throws Exception {
        PlayListInfo road = new PlayListInfo();
        road.name = "Road";
        MediaRecordDb.insertPlayList(app, road);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.firstInstallTime = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = start.get();

        TestSupport.waitFor(Duration.ofSeconds(1), () -> ShadowDialog.getLatestDialog() instanceof BackupPromptDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.action_btn).performClick();

        assertFalse(prompt.isShowing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicBackupRestoreActivity.class.getName(), next.getComponent().getClassName());
        start.pause().stop().destroy();
    }
}
