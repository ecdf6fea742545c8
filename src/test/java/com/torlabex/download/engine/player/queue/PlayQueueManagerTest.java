package com.torlabex.download.engine.player.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.MusicItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueManagerTest {

    /** Counts the queue-changed broadcasts that the player's views rebuild on. */
    private static int[] countQueueChanges() {
        int[] changes = new int[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes[0]++;
            }
        }, new IntentFilter("com.torlabex.action.music.queue.changed"));
        return changes;
    }

    private static MusicItemInfo item(String name) {
        MusicItemInfo item = new MusicItemInfo();
        item.title = name;
        item.localFilePath = "/music/" + name + ".mp3";
        return item;
    }

    @Test
    public void repeatModesDecideWhatFollowsTheLastItem() {
        PlayQueueManager queue = PlayQueueManager.getInstance();
        MusicItemInfo a = item("a");
        MusicItemInfo b = item("b");
        MusicItemInfo c = item("c");
        queue.insertPlayQueue(-1, null, null, PlayQueueManager.MODE_REPEAT_LIST);
        queue.setShuffle(false);
        queue.setQueue(new ArrayList<>(Arrays.asList(a, b, c)));

        assertEquals(b, queue.moveNext(false));
        assertEquals(c, queue.moveNext(false));
        assertEquals(a, queue.moveNext(false));
        assertEquals(c, queue.movePrevious(false));

        queue.switchRepeatMode();
        assertEquals(PlayQueueManager.MODE_ONCE, queue.getRepeatMode());
        assertNull(queue.getNextItem());

        queue.switchRepeatMode();
        assertEquals(PlayQueueManager.MODE_REPEAT_ONE, queue.getRepeatMode());
        assertEquals(c, queue.moveNext(false));
        assertEquals(a, queue.moveNext(true));
    }

    @Test
    public void itemsAddedNextPlayAfterTheCurrentOneAndRemovalKeepsItsPlace() {
        PlayQueueManager queue = PlayQueueManager.getInstance();
        MusicItemInfo a = item("a");
        MusicItemInfo b = item("b");
        MusicItemInfo c = item("c");
        MusicItemInfo d = item("d");
        queue.insertPlayQueue(-1, null, null, PlayQueueManager.MODE_REPEAT_LIST);
        queue.setShuffle(false);
        queue.setQueue(new ArrayList<>(Arrays.asList(a, b, c)));
        queue.moveNext(false);

        queue.addNext(Arrays.asList(d, a));
        List<MusicItemInfo> list = queue.getPlayList();
        assertEquals(Arrays.asList(b, d, a, c), list);
        assertEquals(b, queue.getCurrentItem());

        queue.removeItem(d);
        queue.removeItem(b);
        assertEquals(a, queue.getCurrentItem());
        assertEquals(Arrays.asList(a, c), queue.getPlayList());
    }

    /**
     * The player's views (cover pager, Up next) rebuild on the queue-changed broadcast; the cover
     * pager asks for the queue with type 1 and pages it by the queue's own index.
     */
    @Test
    public void queueChangesAreAnnouncedAndTheCoverPagerGetsTheWholeQueue() {
        int[] changes = countQueueChanges();
        PlayQueueManager queue = PlayQueueManager.getInstance();
        MusicItemInfo song = item("song");
        song.mediaType = 2;
        MusicItemInfo video = item("video");

        queue.setQueue(new ArrayList<>(Arrays.asList(song, video)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes[0]);
        assertEquals(Arrays.asList(song, video), queue.getPlayList(1));
        queue.removeItem(video);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, changes[0]);
    }

    /**
     * A source whose mix did not load with the queue (the first try found none) gets it on
     * refresh(), as Up next asks when it opens; the views showing the mix hear of it.
     */
    @Test
    public void aMixLoadedOnRefreshIsAnnounced() throws Exception {
        MusicItemInfo song = item("song");
        MusicItemInfo similar = item("similar");
        AtomicInteger mixLoads = new AtomicInteger();
        PlayQueue radio = new PlayQueue() {
            @Override
            public String getUniqueId() {
                return "radio";
            }

            @Override
            public String getName() {
                return "Radio";
            }

            @Override
            public boolean isSingle() {
                return true;
            }

            @Override
            public boolean supportMixMusic() {
                return true;
            }

            @Override
            public List<MusicItemInfo> loadPlayQueue() {
                return null;
            }

            @Override
            public List<MusicItemInfo> loadMixQueue() {
                return mixLoads.incrementAndGet() == 1 ? new ArrayList<>() : Collections.singletonList(similar);
            }

            @Override
            public Intent getTargetIntent() {
                return null;
            }
        };
        int[] changes = countQueueChanges();
        PlayQueueManager queue = PlayQueueManager.getInstance();
        queue.insertPlayQueue(-1, song, radio, PlayQueueManager.MODE_REPEAT_LIST);
        // Announced when the source is set and again when its load (with no mix) is done.
        TestSupport.waitFor(() -> changes[0] == 2);
        assertTrue(queue.getMixMusicList().isEmpty());

        queue.refresh();
        TestSupport.waitFor(() -> !queue.getMixMusicList().isEmpty());
        assertEquals(Collections.singletonList(similar), queue.getMixMusicList());
        assertEquals(3, changes[0]);
    }
}
