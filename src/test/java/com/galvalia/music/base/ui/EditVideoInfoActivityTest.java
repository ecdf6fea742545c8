package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The video player's info menu opens the video editor, which saves a new title into the library. */
@RunWith(RobolectricTestRunner.class)
public class EditVideoInfoActivityTest {
    private ActivityController<VideoPlayMainActivity> player;

    /** The player screen leaves the event bus, which outlives the test. */
    @After
    public void tearDown() {
        if (player != null) {
            player.destroy();
        }
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void editedVideoTitleIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // In the local media list: the play's own library update would add a second row for a video
        // outside that list, whose duplicate cleanup then drops the row the editor saves to.
        String path = TestSupport.addLocalMedia("harbour.mp4", "Harbour").getPath();
        MusicItemInfo video = MusicDbHelper.getMusicItems(app, "file_path=?", new String[]{path}).get(0);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayHelper.playList(caller, "test", video, Collections.singletonList(video));
        player = Robolectric.buildActivity(VideoPlayMainActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        VideoPlayMainActivity screen = player.get();
        TestSupport.waitFor(() -> video.equals(MediaPlayer.getInstance().getCurrentItem()));
        screen.findViewById(R.id.info_button).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.edit_info_item).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditVideoInfoActivity.class.getName(), edit.getComponent().getClassName());

        EditVideoInfoActivity editor = Robolectric.buildActivity(EditVideoInfoActivity.class, edit).setup().get();
        EditText title = editor.findViewById(R.id.title_input);
        assertEquals("Harbour", title.getText().toString());
        title.setText("Harbour at dusk");
        editor.findViewById(R.id.action_btn).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("Harbour at dusk", MusicDbHelper.getMusicItems(app, "file_path=?", new String[]{path}).get(0).track);
    }
}
