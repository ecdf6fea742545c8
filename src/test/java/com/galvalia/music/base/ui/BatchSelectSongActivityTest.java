package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A playlist's batch button opens batch select; select all, then the queue option queues every song. */
@RunWith(RobolectricTestRunner.class)
public class BatchSelectSongActivityTest {
    /** The play queue is a singleton that earlier tests may have filled; each test starts and leaves it empty. */
    @Before
    @After
    public void clearQueue() {
        PlayQueueManager.getInstance().setQueue(Collections.emptyList());
    }

    @Test
    public void selectAllQueuesThePlaylistsSongs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        PlayListInfo playlist = new PlayListInfo();
        playlist.name = "Road trip";
        playlist.id = MusicDbHelper.insertPlayList(app, playlist);
        for (String track : new String[]{"First", "Second"}) {
            TestSupport.addLocalMedia(track + ".mp3", track, "play_list_id", playlist.id);
        }
        Intent open = new Intent(app, SelfPlaylistSongsActivity.class).putExtra("playListInfo", playlist);
        SelfPlaylistSongsActivity songs = Robolectric.buildActivity(SelfPlaylistSongsActivity.class, open).setup().get();

        TestSupport.waitFor(() -> {
            songs.findViewById(R.id.batch_action_iv).performClick();
            return shadowOf(songs).peekNextStartedActivity() != null;
        });
        Intent batch = shadowOf(songs).getNextStartedActivity();
        assertEquals(BatchSelectSongActivity.class.getName(), batch.getComponent().getClassName());
        BatchSelectSongActivity screen = Robolectric.buildActivity(BatchSelectSongActivity.class, batch).setup().get();
        RecyclerView rows = TestSupport.layout(screen.findViewById(R.id.recycler_view));
        Drawable unchecked = rows.getChildAt(0).<CheckBox>findViewById(R.id.check_box).getButtonDrawable().getCurrent();
        TestSupport.find(screen.getWindow().getDecorView(), Toolbar.class).getMenu()
                .performIdentifierAction(R.id.action_select_all, 0);
        // The rows' boxes show that they are checked, and the playlist button says what it does.
        TestSupport.layout(rows);
        assertNotSame(unchecked, rows.getChildAt(0).<CheckBox>findViewById(R.id.check_box).getButtonDrawable().getCurrent());
        assertEquals(app.getString(R.string.library_add_to_playlist), screen.<TextView>findViewById(R.id.add_to_playlist_btn).getText().toString());
        screen.findViewById(R.id.play_queue_btn).performClick();

        assertEquals(2, PlayQueueManager.getInstance().getPlayList().size());
        assertTrue(screen.isFinishing());
    }
}
