package com.galvalia.music.base.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bullhead.equalizer.EqualizerActivity;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The now-playing menu's equalizer opens one slider per band of the platform equalizer. */
@RunWith(RobolectricTestRunner.class)
public class PlayMenuViewTest {
    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void equalizerOpensItsBands() throws Exception {
        PlayMainActivity activity = PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        activity.findViewById(R.id.more_view).performClick();
        activity.findViewById(R.id.equalizer_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), intent.getComponent().getClassName());
        EqualizerActivity equalizer = Robolectric.buildActivity(EqualizerActivity.class, intent).setup().get();
        assertTrue(TestSupport.find(equalizer.getWindow().getDecorView(), SeekBar.class) != null);
    }

    /** A site song's Share opens the share sheet, whose first and last targets are copy link and the chooser. */
    @Test
    public void siteSongShareListsItsTargets() throws Exception {
        PlayMainActivity activity = PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        activity.findViewById(R.id.more_view).performClick();
        MusicItemInfo site = new MusicItemInfo();
        site.title = "Glass River";
        site.ytVideoId = "cat00000006";
        site.mediaType = 2;
        PlayMenuView menu = activity.findViewById(R.id.play_menu_view);
        menu.updateUI(site, Color.DKGRAY, null);
        activity.findViewById(R.id.share_iv).performClick();

        RecyclerView targets = activity.findViewById(R.id.share_menu_view).findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> TestSupport.layout(targets).getChildCount() > 1);
        TextView first = targets.getChildAt(0).findViewById(R.id.label);
        TextView last = targets.getChildAt(targets.getChildCount() - 1).findViewById(R.id.label);
        assertEquals("Copy link", first.getText().toString());
        assertEquals("More", last.getText().toString());
    }
}
