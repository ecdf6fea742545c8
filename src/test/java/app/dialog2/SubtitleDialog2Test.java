package app.dialog2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.player.SubtitleHelper;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import musicsources.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleDialog2Test {

    private final Locale device = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(device);
    }

    /** Confirming translates the first track, short as it is, into the second. */
    @Test
    public void confirmWritesTheTranslatedSecondTrack() throws Exception {
        TranslateServer server = TranslateServer.start();
        try {
            // The dialog offers the device's language first.
            Locale.setDefault(Locale.FRANCE);
            Framework.init(RuntimeEnvironment.getApplication());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MusicItemInfo item = new MusicItemInfo();
            item.src = "/sdcard/Movies/translate.mp4";
            SubtitleHelper.parseAndSaveSubtitle(activity, item, MediaPlayer.SubtitleIndex.SUB1,
                    "1\n00:00:01,000 --> 00:00:02,000\nOne\n\n2\n00:00:03,000 --> 00:00:04,000\nTwo\n", "srt");

            SubtitleDialog2 dialog = new SubtitleDialog2(activity, item, MediaPlayer.SubtitleIndex.SUB2);
            dialog.show();
            dialog.findViewById(R.id.action_button).performClick();
            TestSupport.waitFor(() -> SubtitleHelper.readSubtitleEntries(activity, item, MediaPlayer.SubtitleIndex.SUB2).size() >= 2);
            List<SubtitleCueUtils.SubtitleCue> cues = SubtitleHelper.readSubtitleEntries(activity, item, MediaPlayer.SubtitleIndex.SUB2);
            assertEquals(2, cues.size());
            assertEquals("Un", cues.get(0).text);
            assertEquals("Deux", cues.get(1).text);
        } finally {
            server.stop();
        }
    }
}
