package com.galvalia.music.base.queue;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LibQueueSourceTest {

    /** A shuffled library queue holds every matching song, with the tapped one first. */
    @Test
    public void shuffledQueueStartsWithTheAnchor() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        for (String name : new String[]{"a", "b", "c", "d"}) {
            ContentValues row = new ContentValues();
            row.put("track", name);
            row.put("file_path", "/music/" + name + ".mp3");
            row.put("src", "/music/" + name + ".mp3");
            row.put("media_type", name.equals("d") ? 0 : 2);
            row.put("play_list_id", 2147483646L);
            app.getContentResolver().insert(MusicContract.CONTENT_URI, row);
        }
        MusicItemInfo anchor = new MusicItemInfo();
        anchor.localFilePath = "/music/c.mp3";
        anchor.src = "/music/c.mp3";

        LibQueueSource.LibSelection selection = new LibQueueSource.LibSelection();
        selection.selection = "media_type=?";
        selection.selectionArgs = new String[]{"2"};
        selection.shuffle = true;
        List<MusicItemInfo> queue = new LibQueueSource("All songs", selection, anchor).loadPlayQueue();

        assertEquals(3, queue.size());
        assertEquals("/music/c.mp3", queue.get(0).localFilePath);
        Set<String> paths = new HashSet<>();
        for (MusicItemInfo item : queue) {
            paths.add(item.localFilePath);
        }
        assertEquals(Set.of("/music/a.mp3", "/music/b.mp3", "/music/c.mp3"), paths);
    }
}
