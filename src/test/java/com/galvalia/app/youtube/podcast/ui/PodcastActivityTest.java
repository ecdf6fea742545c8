package com.galvalia.app.youtube.podcast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.ui.SiteScreenBase;
import com.galvalia.music.base.queue.DeezerQueueSource;
import com.torlabex.download.engine.player.queue.PlayQueueManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import musicsources.DeezerRadioServer;

/** The podcasts home (its station tab while no show list is stored) shows its top stations row, and a station plays its radio. */
@RunWith(RobolectricTestRunner.class)
public class PodcastActivityTest extends SiteScreenBase {
    private static DeezerRadioServer deezer;

    @BeforeClass
    public static void startRadio() throws Exception {
        deezer = DeezerRadioServer.start();
    }

    @AfterClass
    public static void stopRadio() {
        deezer.stop();
    }

    @Test
    public void aTopStationPlaysItsRadio() throws Exception {
        PodcastActivity activity = Robolectric.buildActivity(PodcastActivity.class).setup().get();
        RecyclerView[] top = new RecyclerView[1];
        TestSupport.waitFor(Duration.ofMillis(50), () -> (top[0] = activity.findViewById(R.id.top_recycler_view)) != null && top[0].getChildCount() > 0);
        assertTrue(top[0].getHeight() > 0);
        // the bundled top stations, first The Tides
        assertEquals("The Tides", ((TextView) top[0].getChildAt(0).findViewById(R.id.title)).getText().toString());

        top[0].getChildAt(0).findViewById(R.id.cover).performClick();
        // the station's songs as DeezerApi reads them from the radio stand-in: The Tides' three
        TestSupport.waitFor(Duration.ofMillis(50), () -> PlayQueueManager.getInstance().getCurrentQueue() instanceof DeezerQueueSource
                && PlayQueueManager.getInstance().getPlayList().size() == 3);
        assertEquals("Harbour Lights", PlayQueueManager.getInstance().getCurrentItem().title);
    }

    /** A rotation restores the podcasts home's tab; it adds no second one over it. */
    @Test
    public void aRotationKeepsOneTab() {
        ActivityController<PodcastActivity> controller = Robolectric.buildActivity(PodcastActivity.class).setup();
        controller.recreate();
        Fragment home = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals(1, home.getChildFragmentManager().getFragments().size());
    }
}
