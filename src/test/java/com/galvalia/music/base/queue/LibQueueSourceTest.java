package com.galvalia.music.base.queue;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LibQueueSourceTest {

    /** A shuffled library queue holds every matching song, with the tapped one first. */
    @Test
    public void shuffledQueueStartsWithTheAnchor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        for (String name : new String[]{"a", "b", "c", "d"}) {
            TestSupport.addLocalMedia(name + (name.equals("d") ? ".mp4" : ".mp3"), name);
        }
        MusicItemInfo anchor = new MusicItemInfo();
        anchor.localFilePath = new File(app.getFilesDir(), "c.mp3").getPath();
        anchor.src = anchor.localFilePath;

        LibQueueSource.LibSelection selection = new LibQueueSource.LibSelection();
        selection.selection = "media_type=?";
        selection.selectionArgs = new String[]{"2"};
        selection.shuffle = true;
        List<MusicItemInfo> queue = new LibQueueSource("All songs", selection, anchor).loadPlayQueue();

        assertEquals(3, queue.size());
        assertEquals(anchor.localFilePath, queue.get(0).localFilePath);
        Set<String> paths = new HashSet<>();
        for (MusicItemInfo item : queue) {
            paths.add(new File(item.localFilePath).getName());
        }
        assertEquals(Set.of("a.mp3", "b.mp3", "c.mp3"), paths);
    }
}
