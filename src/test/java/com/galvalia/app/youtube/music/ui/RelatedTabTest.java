package com.galvalia.app.youtube.music.ui;

import static com.galvalia.app.youtube.music.ui.YTMArtistDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrelor.MApplication;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.download.engine.player.MediaPlayer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import config.RemoteConfig;
import stubsite.SiteServer;

/**
 * The now-playing panel's Related tab lists the music site's related songs for the playing
 * site song. The music library is offered to installs older than two days (the user flag is read
 * once, at the app's start) when the config turns music_library on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RelatedTabTest.ThreeDayOldInstall.class)
public class RelatedTabTest {
    /** The app, installed three days before this start. */
    public static class ThreeDayOldInstall extends MApplication {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).firstInstallTime =
                    System.currentTimeMillis() - 3 * 24 * 3600_000L;
            super.onCreate();
        }
    }

    @After
    public void stopPlayer() {
        MediaPlayer.getInstance().stopAndClear();
        YTMApiParams.update(new YTMApiParams());
    }

    @Test
    public void relatedTabListsTheSitesRelatedSongs() throws Exception {
        SiteServer.start();
        Application app = RuntimeEnvironment.getApplication();
        RemoteConfig.save(app, "{\"app_update\":{\"music_library\":{\"normal_status\":true}}}");
        // what the home screen's start loads from the music site (MusicCacheInitTask)
        YTStoreHelper.refresh();

        // a site song as the music site lists it, played the way YtmItemNavigator plays it
        YTMItem song = new YTMItem();
        song.id = "cat00000003";
        song.title = "Harbor Song";
        song.artistName = "The Quiet Harbors";
        song.itemType = YTMItem.YTMItemType.SONG;
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayHelper.playWithQueue(caller, song.convert2MusicItemInfo(), new Bundle());
        Intent play = shadowOf(caller).getNextStartedActivity();
        assertEquals(PlayMainActivity.class.getName(), app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        PlayMainActivity activity = Robolectric.buildActivity(PlayMainActivity.class, play).setup().get();
        View panel = MusicPlayerFragmentTest.openPanel(activity, R.id.up_next_btn);
        ((TabLayout) panel.findViewById(R.id.tab_layout)).getTabAt(2).view.performClick();

        // the site's related page for Harbor Song: the artist's other song
        TestSupport.waitFor(Duration.ofMillis(50), () -> texts(panel).contains("Salt and Stone|"));
        assertTrue(texts(panel), texts(panel).contains("More from The Quiet Harbors|Salt and Stone|"));
    }
}
