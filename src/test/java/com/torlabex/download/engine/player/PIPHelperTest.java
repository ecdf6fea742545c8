package com.torlabex.download.engine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.RemoteAction;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.galvalia.music.base.ui.VideoPlayMainActivity;
import com.torlabex.download.engine.db.MusicItemInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;

/** The video screen's float button goes into picture-in-picture, whose actions drive the player. */
@RunWith(RobolectricTestRunner.class)
public class PIPHelperTest {
    @After
    public void stopPlayer() {
        ShadowAudioTrack.removeAudioDataListener(PlayMainActivityTest.REAL_TIME);
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void theFloatButtonEntersPictureInPictureAndItsPlayActionPauses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        ShadowAudioTrack.addAudioDataListener(PlayMainActivityTest.REAL_TIME);
        PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        MusicItemInfo playing = MediaPlayer.getInstance().getCurrentItem();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayMainActivity.class)
                .putExtra("musicInfo", playing);
        VideoPlayMainActivity screen = Robolectric.buildActivity(VideoPlayMainActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> MediaPlayer.getInstance().isPlaying());

        screen.findViewById(R.id.float_button).performClick();
        assertTrue(screen.isInPictureInPictureMode());

        // The window's actions: play/pause, then next (the mini action needs background play). The
        // system hands a tapped action's intent to the receiver the manifest names.
        List<?> actions = PIPHelper.buildPipActions(screen);
        Intent playPause = shadowOf(((RemoteAction) actions.get(0)).getActionIntent()).getSavedIntent();
        assertEquals(1, screen.getPackageManager().queryBroadcastReceivers(playPause, 0).size());
        new PIPHelper.PIPReceiver().onReceive(screen, playPause);
        assertFalse(MediaPlayer.getInstance().isPlaying());
    }
}
