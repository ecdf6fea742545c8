package com.galvalia.app.youtube.podcast.ui;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmelia.lib.uitls.CacheManager;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.ui.SiteScreenBase;
import com.galvalia.music.base.thirdapi.TRadioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 26.6: the podcasts home (its station tab while no show list is stored) shows its top stations row, not only "See all". */
@RunWith(RobolectricTestRunner.class)
public class PodcastActivityTest extends SiteScreenBase {
    @Test
    public void theTopStationsRowHasItsHeight() throws Exception {
        // the top stations as the music cache's fetch keeps them (the bundled list is empty in this build)
        TRadioInfo radio = new TRadioInfo();
        radio.radioId = "1";
        radio.title = "Harbour Radio";
        List<TRadioInfo> radios = new ArrayList<>();
        radios.add(radio);
        CacheManager.getInstance().putObject("key_top_radio_list", radios);

        PodcastActivity activity = Robolectric.buildActivity(PodcastActivity.class).setup().get();
        RecyclerView[] top = new RecyclerView[1];
        TestSupport.waitFor(Duration.ofMillis(50), () -> (top[0] = activity.findViewById(R.id.top_recycler_view)) != null && top[0].getChildCount() > 0);
        assertTrue(top[0].getHeight() > 0);
    }
}
