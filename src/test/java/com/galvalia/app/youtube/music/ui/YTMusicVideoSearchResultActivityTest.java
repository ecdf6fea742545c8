package com.galvalia.app.youtube.music.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.music.ui.view.YTMMusicVideoSearchResultPanel;
import com.galvalia.app.youtube.ui.SiteScreenBase;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The music-video search lists the site's videos for the words and a tap plays one. */
@RunWith(RobolectricTestRunner.class)
public class YTMusicVideoSearchResultActivityTest extends SiteScreenBase {
    @Test
    public void listsTheVideosAndATapPlaysOne() throws Exception {
        Intent intent = new Intent(app, YTMusicVideoSearchResultActivity.class).putExtra("keyword", "verde");
        YTMusicVideoSearchResultActivity activity = Robolectric.buildActivity(YTMusicVideoSearchResultActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(50), () -> list.getChildCount() == 2);
        assertEquals("Green Hours", String.valueOf(((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText()));
        assertEquals("Verde Nights", String.valueOf(((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText()));

        list.getChildAt(1).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals("cat00000007", ((MusicItemInfo) player.getSerializableExtra("musicInfo")).ytVideoId);
    }

    @Test
    public void aSearchThatFindsNothingClearsTheEarlierVideos() throws Exception {
        Intent intent = new Intent(app, YTMusicVideoSearchResultActivity.class).putExtra("keyword", "verde");
        YTMusicVideoSearchResultActivity activity = Robolectric.buildActivity(YTMusicVideoSearchResultActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(50), () -> list.getChildCount() == 2);

        ((YTMMusicVideoSearchResultPanel) activity.findViewById(R.id.result_panel)).search("qqzzxx");
        TestSupport.waitFor(Duration.ofMillis(50), () -> list.getChildCount() == 0);
    }
}
