package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.music.ui.DownloadSettingActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Download settings open clear downloads; select all and confirm delete the auto-downloaded songs' files and rows. */
@RunWith(RobolectricTestRunner.class)
public class ClearDownloadsActivityTest {
    @Test
    public void selectAllAndConfirmDeleteTheDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File[] files = {new File(app.getCacheDir(), "first.mp3"), new File(app.getCacheDir(), "second.mp3")};
        for (File file : files) {
            TestSupport.addLocalMedia(file.getPath(), file.getName(), "download_status", 2);
        }
        Intent intent = new Intent(BaseConstants.getWifiSettingsAction()).addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(app.getPackageName());
        DownloadSettingActivity settings = Robolectric.buildActivity(DownloadSettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.clear_downloads_item).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ClearDownloadsActivity.class.getName(), next.getComponent().getClassName());

        ClearDownloadsActivity screen = Robolectric.buildActivity(ClearDownloadsActivity.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        TestSupport.find(screen.getWindow().getDecorView(), Toolbar.class).getMenu()
                .performIdentifierAction(R.id.action_select_all, 0);
        screen.findViewById(R.id.delete_btn).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.waitFor(screen::isFinishing);
        assertFalse(files[0].exists() || files[1].exists());
        assertEquals(0, MusicDbHelper.getMusicItems(app, "download_status=2", null).size());
    }
}
