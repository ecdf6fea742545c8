package com.galvalia.app.youtube.music.ui;

import static com.galvalia.app.youtube.music.ui.YTMArtistDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMPItem;
import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.app.youtube.podcast.ui.YTMPItemDetailActivity;
import com.galvalia.app.youtube.podcast.ui.view.YTMPItemsHView;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.download.engine.player.MediaPlayer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import config.RemoteConfig;
import stubsite.SiteServer;

/**
 * An episode played from its page opens the music player, whose panel shows the episode's page
 * on its middle (podcast) tab and the site's related episodes and shows on its Related tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RelatedTabTest.ThreeDayOldInstall.class)
public class PodcastTabsTest {
    @After
    public void stopPlayer() {
        MediaPlayer.getInstance().stopAndClear();
        YTMApiParams.update(new YTMApiParams());
    }

    @Test
    public void podcastTabsShowTheEpisodeAndItsRelatedEpisodes() throws Exception {
        SiteServer.start();
        Application app = RuntimeEnvironment.getApplication();
        RemoteConfig.save(app, "{\"app_update\":{\"music_library\":{\"normal_status\":true}}}");
        YTStoreHelper.refresh();

        // an episode as the show's list hands it to its page (ChannelItemsAdapter)
        YTMPItem episode = new YTMPItem();
        episode.ytVideoId = "pod00000002";
        episode.title = "Episode 2: Lighthouses";
        episode.ytmPodcastChannel = new YTMPodcastChannel();
        episode.ytmPodcastChannel.browseId = "MPSPcatalogue01";
        episode.ytmPodcastChannel.title = "Harbor Talks";
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        YTMPItemDetailActivity page = Robolectric.buildActivity(YTMPItemDetailActivity.class,
                new Intent(list, YTMPItemDetailActivity.class).putExtra("podcastItem", episode)).setup().get();
        page.findViewById(R.id.play_btn).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayMainActivity.class.getName(), app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        ActivityController<PlayMainActivity> player = Robolectric.buildActivity(PlayMainActivity.class, play).setup();
        try {
            PlayMainActivity activity = player.get();
            View panel = MusicPlayerFragmentTest.openPanel(activity, R.id.middle_btn);
            TabLayout tabs = panel.findViewById(R.id.tab_layout);
            // the episode's page on the site: its title, show and description
            TestSupport.waitFor(Duration.ofMillis(50), () -> texts(panel).contains("Episode 2: Lighthouses of Harbor Talks|"));
            assertEquals(1, tabs.getSelectedTabPosition());
            assertEquals(app.getString(R.string.podcast_tab_title), String.valueOf(tabs.getTabAt(1).getText()));
            assertTrue(texts(panel), texts(panel).contains("Episode 2: Lighthouses|"));
            assertTrue(texts(panel), texts(panel).contains("Harbor Talks|"));

            // the site's related page for the episode: the show's other episodes, then the shows
            tabs.getTabAt(2).view.performClick();
            TestSupport.waitFor(Duration.ofMillis(50), () -> texts(panel).contains("Popular shows|"));
            YTMPItemsHView episodes = TestSupport.find(panel, YTMPItemsHView.class);
            assertTrue(texts(episodes), texts(episodes).startsWith("More from Harbor Talks|") && texts(episodes).contains("|Episode 1: Tides|"));
            assertEquals(2, TestSupport.find(episodes, RecyclerView.class).getAdapter().getItemCount());
            assertTrue(texts(panel), texts(panel).contains("Popular shows|Harbor Talks|"));
        } finally {
            player.destroy();
        }
    }
}
