package app.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog2.SubtitleDialog;
import app.player.SubtitleHelper;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SubtitleSettingsFragmentTest {

    /** The subtitle dialog's first page lists the track's lines; its remove button deletes the track. */
    @Test
    public void panelListsTheTracksLines_andRemovesTheTrack() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        ActivityTracker.getInstance();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_AppCompat_Light);
        MusicItemInfo item = new MusicItemInfo();
        item.src = "/sdcard/Movies/panel.mp4";
        SubtitleHelper.parseAndSaveSubtitle(activity, item, MediaPlayer.SubtitleIndex.SUB1,
                "1\n00:00:01,000 --> 00:00:02,000\nOne\n\n2\n00:00:03,000 --> 00:00:04,000\nTwo\n", "srt");
        File track = MediaPlayer.getSubtitleFile(activity, item, MediaPlayer.SubtitleIndex.SUB1);
        assertTrue(track.exists());

        new SubtitleDialog(activity, item).show();
        SubtitleSettingsFragment[] page = new SubtitleSettingsFragment[1];
        TestSupport.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SubtitleSettingsFragment && f.getView() != null && f.getArguments().getInt("index") == 0
                        && ((SubtitleSettingsFragment) f).getSingleLineData().size() == 2) {
                    page[0] = (SubtitleSettingsFragment) f;
                }
            }
            return page[0] != null;
        });
        assertEquals(2, page[0].getSingleLineData().size());

        page[0].getView().findViewById(R.id.more_button).performClick();
        assertFalse(track.exists());
    }
}
