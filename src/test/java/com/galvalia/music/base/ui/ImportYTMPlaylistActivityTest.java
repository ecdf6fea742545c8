package com.galvalia.music.base.ui;

import static com.galvalia.app.youtube.ui.YTChannelDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubsite.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ImportYTMPlaylistActivityTest {
    /** The user's music-site playlists are listed, and the checked one lands in the library. */
    @Test
    public void listsSitePlaylistsAndImportsTheChecked() throws Exception {
        SiteServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        ImportYTMPlaylistActivity activity = Robolectric.buildActivity(ImportYTMPlaylistActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(root, () -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Calm Evenings", ((TextView) row.findViewById(R.id.title)).getText().toString());

        ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
        activity.findViewById(R.id.import_btn).performClick();
        waitFor(root, activity::isFinishing);
        assertTrue(activity.isFinishing());
        waitFor(root, () -> MusicDbHelper.playListExists(app, "VLPLcatalogue01"));
        assertTrue(MusicDbHelper.playListExists(app, "VLPLcatalogue01"));
    }
}
