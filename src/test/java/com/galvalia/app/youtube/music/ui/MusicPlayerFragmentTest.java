package com.galvalia.app.youtube.music.ui;

import static com.galvalia.app.youtube.music.ui.YTMArtistDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.dalmelia.lib.uitls.UserCheckUtils;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;
import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import config.RemoteConfig;
import prefs.PreferenceStore;
import stubsite.SiteServer;

/** Job 17: on the now-playing screen "Up next" opens the panel (Up next, Lyrics, Related) whose queue tab lists the queued songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerFragmentTest {
    private ActivityController<PlayMainActivity> player;

    @After
    public void tearDown() {
        if (player != null) {
            player.destroy();
        }
    }

    @Test
    public void upNextShowsTheQueue() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo first = song(caller, "Quiet Harbour");
        MusicItemInfo second = song(caller, "Salt Road");
        MusicPlayHelper.playList(caller, "test", first, Arrays.asList(first, second));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PlayMainActivity activity = Robolectric.buildActivity(PlayMainActivity.class, intent).setup().get();
        TestSupport.waitFor(Duration.ofMillis(50), () -> activity.findViewById(R.id.up_next_btn) != null);

        activity.findViewById(R.id.up_next_btn).performClick();
        TestSupport.waitFor(Duration.ofMillis(50), () -> activity.findViewById(R.id.yt_music_panel_view) != null);
        View panel = activity.findViewById(R.id.yt_music_panel_view);
        TestSupport.waitFor(Duration.ofMillis(50), () -> texts(panel).contains("Quiet Harbour"));
        assertTrue(texts(panel), texts(panel).contains("Quiet Harbour"));
        TabLayout tabs = panel.findViewById(R.id.tab_layout);
        assertEquals("Up next|Lyrics|Related", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText() + "|" + tabs.getTabAt(2).getText());
    }

    /** Job 17: with the music library switched on by the app's server config, the panel's Related tab shows a site song's related songs. */
    @Test
    public void relatedTabShowsTheSitesRelatedSongs() throws Exception {
        SiteServer.start();
        YTMApiParams.update(new YTMApiParams());
        RemoteConfig.save(RuntimeEnvironment.getApplication(), "{\"app_update\":{\"music_library\":{\"normal_status\":true,\"delay_time\":0}}}");
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        // a verified user on a release device (a fresh unverified install or a test device gets no music library)
        PreferenceStore.putBoolean(UserCheckUtils.KEY_VERIFIED, true);
        ShadowBuild.setTags("release-keys");
        ShadowBuild.setFingerprint("phone/release");
        // the flag the app computed at this test's start, before the user was verified, is computed again
        java.lang.reflect.Field userFlag = FeatureSwitchUtils.class.getDeclaredField("cachedUserFlag");
        userFlag.setAccessible(true);
        userFlag.set(null, null);
        // the site's API key, which the app reads from the site's home page at its first request
        YTMRequest.fetchSongItem("cat00000003", new YTReqListener<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(String message, int code, String reason) {
            }
        });
        TestSupport.waitFor(() -> YTMApiParams.get().isAvailable());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo song = new MusicItemInfo();
        song.title = "Harbor Song";
        song.track = "Harbor Song";
        song.artist = "The Quiet Harbors";
        song.ytVideoId = "cat00000003";
        song.localFilePath = PlayMainActivityTest.toneFile(caller).getPath();
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        player = Robolectric.buildActivity(PlayMainActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        PlayMainActivity activity = player.get();
        TestSupport.waitFor(Duration.ofMillis(50), () -> activity.findViewById(R.id.up_next_btn) != null);

        activity.findViewById(R.id.up_next_btn).performClick();
        TestSupport.waitFor(Duration.ofMillis(50), () -> activity.findViewById(R.id.yt_music_panel_view) != null);
        View panel = activity.findViewById(R.id.yt_music_panel_view);
        ((TabLayout) panel.findViewById(R.id.tab_layout)).getTabAt(2).select();
        TestSupport.waitFor(Duration.ofMillis(50), () -> texts(panel).contains("Salt and Stone"));
        MediaPlayer.getInstance().stopAndClear();
    }

    private static MusicItemInfo song(Activity caller, String title) throws Exception {
        MusicItemInfo song = new MusicItemInfo();
        song.title = title;
        song.artist = "The Tides";
        File file = new File(caller.getCacheDir(), title.replace(' ', '_') + ".mp3");
        Files.write(file.toPath(), new byte[]{0});
        song.localFilePath = file.getPath();
        return song;
    }
}
