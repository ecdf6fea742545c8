package com.galvalia.music.base.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The lyrics page counts each view; past the free count the lyrics would be masked until a
 * reward ad, but the lock needs ads on, which this build's config turns off, so they stay readable.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricPlayViewTest {
    private ActivityController<PlayMainActivity> player;

    /** The player screen is destroyed, so its views stop listening to the player, which outlives the test. */
    @After
    public void tearDown() {
        if (player != null) {
            player.destroy();
        }
        MediaPlayer.getInstance().stopAndClear();
        LyricHelper.clearCache();
    }

    @Test
    public void lyricsPastTheFreeCountStayUnmasked() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SharePreferenceManager.putInt(caller, "admob", "key_lyric_view_count", 12);
        MusicItemInfo song = new MusicItemInfo();
        song.title = "Lantern Bay";
        song.track = "Lantern Bay";
        song.artist = "Night Ferry";
        File file = new File(caller.getCacheDir(), "lantern_bay.mp3");
        Files.write(file.toPath(), new byte[]{0});
        song.localFilePath = file.getPath();
        Lyric lyric = new Lyric();
        lyric.trackName = song.track;
        lyric.artist = song.artist;
        lyric.lrcLineList = Collections.singletonList(new Lyric.Line(0, "First light on the water"));
        LyricHelper.putLyric(song.track, song.artist, lyric);
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        player = Robolectric.buildActivity(PlayMainActivity.class, intent).setup();
        PlayMainActivity screen = player.get();
        TestSupport.waitFor(() -> screen.findViewById(R.id.middle_btn) != null);

        screen.findViewById(R.id.middle_btn).performClick();
        TestSupport.waitFor(() -> SharePreferenceManager.getInt(caller, "admob", "key_lyric_view_count", 0) > 12);
        LyricPlayView lyrics = TestSupport.find(screen.getWindow().getDecorView(), LyricPlayView.class);
        assertEquals(lyric, lyrics.getLyric());
        assertEquals(View.GONE, lyrics.findViewById(R.id.lock_mask_view).getVisibility());
    }
}
