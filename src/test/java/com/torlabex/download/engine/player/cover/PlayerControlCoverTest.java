package com.torlabex.download.engine.player.cover;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.VideoPlayMainActivity;
import prefs.PreferenceStore;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import player.PlayerManager;

/** The video screen turned to landscape plays full screen under the player's controls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlCoverTest {
    @After
    public void stopPlayer() {
        MediaPlayer.getInstance().stopAndClear();
    }

    /** Turning the video screen sideways puts the controls over the video; the lock stops its gestures. */
    @Test
    public void landscapeVideoGetsTheControlsAndTheLockHoldsThem() throws Exception {
        MusicItemInfo item = new MusicItemInfo();
        item.track = "Holiday clip";
        item.mediaType = 0;
        item.localFilePath = "/sdcard/Movies/holiday.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayMainActivity.class)
                .putExtra("musicInfo", item);
        ActivityController<VideoPlayMainActivity> controller =
                Robolectric.buildActivity(VideoPlayMainActivity.class, intent).setup();
        VideoPlayMainActivity activity = controller.get();

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        TestSupport.waitFor(() -> PlayerManager.getInstance().getCoverGroup().getReceiver("controller_cover") != null);
        PlayerControlCover controls = (PlayerControlCover) PlayerManager.getInstance().getCoverGroup()
                .getReceiver("controller_cover");
        View root = activity.getWindow().getDecorView();
        View lock = controls.getView().findViewById(R.id.lock);
        assertSame(root, controls.getView().getRootView());

        lock.performClick();
        assertTrue(lock.isSelected());
        assertTrue(PreferenceStore.getBoolean("key_fullscreen_lock_status", false));
        lock.performClick();
        assertFalse(PreferenceStore.getBoolean("key_fullscreen_lock_status", true));
    }
}
