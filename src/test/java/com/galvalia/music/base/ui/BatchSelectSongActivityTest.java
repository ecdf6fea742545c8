package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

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

/** Job 24: a playlist's batch button opens batch select; select all, then the queue option queues every song. */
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
        TestSupport.find(screen.getWindow().getDecorView(), Toolbar.class).getMenu()
                .performIdentifierAction(R.id.action_select_all, 0);
        screen.findViewById(R.id.play_queue_btn).performClick();

        assertEquals(2, PlayQueueManager.getInstance().getPlayList().size());
        assertTrue(screen.isFinishing());
    }
}
