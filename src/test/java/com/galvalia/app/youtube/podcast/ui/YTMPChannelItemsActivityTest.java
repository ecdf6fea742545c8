package com.galvalia.app.youtube.podcast.ui;

import static com.galvalia.app.youtube.music.ui.YTMArtistDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.app.youtube.ui.SiteScreenBase;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A podcast show opened by the app's action lists its episodes; an episode opens its own page, which plays it. */
@RunWith(RobolectricTestRunner.class)
public class YTMPChannelItemsActivityTest extends SiteScreenBase {
    @Test
    public void theShowListsItsEpisodesAndOneOpensItsPage() throws Exception {
        YTMPodcastChannel show = new YTMPodcastChannel();
        show.browseId = "MPSPcatalogue01";
        show.title = "Harbor Talks";
        Intent intent = new Intent("com.galvalia.app.youtube.podcast.action.YTMPChannel.detail").addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(app.getPackageName()).putExtra("podcastChannel", show);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(YTMPChannelItemsActivity.class.getName(), target.activityInfo.name);
        intent.setClassName(app, target.activityInfo.name);
        YTMPChannelItemsActivity activity = Robolectric.buildActivity(YTMPChannelItemsActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(50), () -> list.getAdapter().getItemCount() > 1);
        assertEquals("Episode 1: Tides|Episode 2: Lighthouses|Episode 3: Fog|", texts(list));
        assertTrue(texts(activity.findViewById(R.id.header_view)).startsWith("Harbor Talks|"));

        list.getChildAt(1).performClick();
        Intent episode = shadowOf(activity).getNextStartedActivity();
        YTMPItemDetailActivity detail = Robolectric.buildActivity(YTMPItemDetailActivity.class, episode).setup().get();
        assertEquals("Episode 2: Lighthouses", String.valueOf(((TextView) detail.findViewById(R.id.title_view)).getText()));
        // Its toolbar names the page, not the app
        assertEquals("Episode", String.valueOf(detail.getSupportActionBar().getTitle()));
        assertEquals("Episode 2: Lighthouses of Harbor Talks", String.valueOf(((TextView) detail.findViewById(R.id.description_text_view)).getText()));

        // its Play button plays the episode in the music player (which plays podcasts in video mode)
        detail.findViewById(R.id.play_btn).performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.elrelor.action.music.play", player.getAction());
        assertEquals("pod00000002", ((MusicItemInfo) player.getSerializableExtra("musicInfo")).ytVideoId);
        MediaPlayer.getInstance().stopAndClear();
    }
}
