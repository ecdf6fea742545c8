package com.galvalia.music.base.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import player.PlayerUtils;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayingBarViewTest {

    /** The mini bar shows the song that starts playing and follows play and pause. */
    @Test
    public void barFollowsThePlayingSong() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        PlayerUtils.setEnabled(true);
        MusicPlayingBarView bar = new MusicPlayingBarView(app);
        MusicItemInfo song = new MusicItemInfo();
        song.track = "Song";
        song.artist = "Singer";
        song.mediaType = 2;

        bar.onPlay(song);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Song", ((TextView) bar.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Singer", ((TextView) bar.findViewById(R.id.info_tv)).getText().toString());
        assertTrue(bar.findViewById(R.id.play_iv).isSelected());

        bar.onPause(song);
        assertFalse(bar.findViewById(R.id.play_iv).isSelected());
    }
}
