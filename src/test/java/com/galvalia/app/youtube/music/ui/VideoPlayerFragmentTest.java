package com.galvalia.app.youtube.music.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.music.base.ui.VideoPlayMainActivity;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.UrlValidator;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubsite.SiteServer;

/** A site video playing in the video player offers its captions in the summary dialog (the ytm_service call). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentTest {
    /** The player is a singleton: later tests must not find this test's item playing. */
    @After
    public void stopPlayer() {
        MediaPlayer.getInstance().stopAndClear();
    }

    /** The intent the app sends to play a site video (YTPlaybackHelper.play). */
    private static Intent playIntent(Activity from, String videoId, String title) {
        YTItem video = new YTItem();
        video.videoId = videoId;
        video.title = title;
        UrlValidator.openMusicPlayer(from, video.convert2MusicItemInfo());
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void theSubtitleButtonShowsTheCaptionSummary() throws Exception {
        SiteServer.start();
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<VideoPlayMainActivity> player = Robolectric.buildActivity(VideoPlayMainActivity.class,
                playIntent(list, "cat00000001", "Glass River")).setup();
        // the next video is handed to the screen that shows (its launch mode is singleInstance)
        player.newIntent(playIntent(list, "cat00000003", "Harbor Song"));
        TestSupport.waitFor(() -> MediaPlayer.getInstance().getSourceInfo() != null
                && "cat00000003".equals(MediaPlayer.getInstance().getSourceInfo().videoId));

        // the captions arrive from the site after the source; until then the button offers the player's own tracks
        Dialog[] summary = new Dialog[1];
        TestSupport.waitFor(() -> {
            player.get().findViewById(R.id.subtitle_iv).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof subtitle.SubtitleDialog) {
                summary[0] = dialog;
                return true;
            }
            dialog.dismiss();
            return false;
        });
        RecyclerView lines = summary[0].findViewById(R.id.yt_subtitle_list);
        TestSupport.waitFor(() -> lines.getAdapter().getItemCount() == 2);
        assertEquals(2, lines.getAdapter().getItemCount());
    }
}
