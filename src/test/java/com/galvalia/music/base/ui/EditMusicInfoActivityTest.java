package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The now-playing menu's edit item saves a new track name into the library. */
@RunWith(RobolectricTestRunner.class)
public class EditMusicInfoActivityTest {

    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void editedTrackNameIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String path = TestSupport.addLocalMedia("old_name.mp3", "Old Name", "singer", "Quartet").getPath();
        MusicItemInfo song = MusicDbHelper.getMusicItems(app, "file_path=?", new String[]{path}).get(0);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayHelper.playList(caller, "test", song, java.util.Collections.singletonList(song));
        PlayMainActivity player = Robolectric.buildActivity(PlayMainActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.more_view).performClick();
        player.findViewById(R.id.edit_info_view).performClick();
        Intent edit = shadowOf(player).getNextStartedActivity();
        assertEquals(EditMusicInfoActivity.class.getName(), edit.getComponent().getClassName());

        EditMusicInfoActivity activity = Robolectric.buildActivity(EditMusicInfoActivity.class, edit).setup().get();
        // the toolbar names the screen, not the app
        assertEquals(app.getString(R.string.edit_info_title), activity.getSupportActionBar().getTitle().toString());
        ((EditText) activity.findViewById(R.id.edit_text_name_id)).setText("New Name");
        activity.findViewById(R.id.button_save_id).performClick();
        List<MusicItemInfo> saved = null;
        TestSupport.waitFor(activity::isFinishing);
        saved = MusicDbHelper.getMusicItems(app, "file_path=?", new String[]{path});
        assertTrue(activity.isFinishing());
        assertEquals("New Name", saved.get(0).track);
    }
}
