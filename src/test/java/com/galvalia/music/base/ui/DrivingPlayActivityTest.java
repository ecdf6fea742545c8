package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrelor.R;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The now-playing menu's driving mode opens a pager over the play queue. */
@RunWith(RobolectricTestRunner.class)
public class DrivingPlayActivityTest {
    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void drivingModeFromTheMenuShowsTheQueue() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo song = new MusicItemInfo();
        song.title = "Coast Road";
        song.artist = "Night Drivers";
        song.localFilePath = "/music/coast_road.mp3";
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PlayMainActivity player = Robolectric.buildActivity(PlayMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        player.findViewById(R.id.more_view).performClick();
        player.findViewById(R.id.driving_mode_view).performClick();
        Intent driving = shadowOf(player).getNextStartedActivity();
        assertEquals(DrivingPlayActivity.class.getName(), driving.getComponent().getClassName());

        DrivingPlayActivity activity = Robolectric.buildActivity(DrivingPlayActivity.class, driving).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        pager.measure(1080, 1920);
        pager.layout(0, 0, 1080, 1920);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        TextView title = pages.getChildAt(0).findViewById(R.id.track_name);
        assertEquals("Coast Road", title.getText().toString());
    }
}
