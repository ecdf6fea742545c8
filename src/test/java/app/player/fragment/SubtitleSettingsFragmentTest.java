package app.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog2.SubtitleDialog;
import app.player.SubtitleHelper;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SubtitleSettingsFragmentTest {

    private FragmentActivity activity;
    private File track;
    private SubtitleDialog dialog;

    /** Opens the subtitle dialog on a video whose first track has two lines; returns its first page. */
    private SubtitleSettingsFragment openPanel() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        ActivityTracker.getInstance();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_AppCompat_Light);
        MusicItemInfo item = new MusicItemInfo();
        item.src = "/sdcard/Movies/panel.mp4";
        SubtitleHelper.parseAndSaveSubtitle(activity, item, MediaPlayer.SubtitleIndex.SUB1,
                "1\n00:00:01,000 --> 00:00:02,000\nOne\n\n2\n00:00:03,000 --> 00:00:04,000\nTwo\n", "srt");
        track = MediaPlayer.getSubtitleFile(activity, item, MediaPlayer.SubtitleIndex.SUB1);
        assertTrue(track.exists());

        dialog = new SubtitleDialog(activity, item);
        dialog.show();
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
        return page[0];
    }

    /** The subtitle dialog's first page lists the track's lines; its remove button deletes the track. */
    @Test
    public void panelListsTheTracksLines_andRemovesTheTrack() throws Exception {
        SubtitleSettingsFragment page = openPanel();
        assertEquals(2, page.getSingleLineData().size());

        page.getView().findViewById(R.id.more_button).performClick();
        assertFalse(track.exists());
    }

    /** Advancing the lines 1.5 s moves the line at 1 s to the track's start, not to 0.5 s. */
    @Test
    public void advancingPastTheFirstLinesStartMovesItToTheStart() throws Exception {
        SubtitleSettingsFragment page = openPanel();
        page.getView().findViewById(R.id.adjust_button).performClick();
        View advance = page.getView().findViewById(R.id.advance_iv);
        advance.performClick();
        advance.performClick();
        advance.performClick();
        assertEquals(-0.5, ((SubtitleCueUtils.SubtitleCue) page.getSingleLineData().get(0)).start, 0.001);

        page.getView().findViewById(R.id.confirm_iv).performClick();
        String[] vtt = new String[1];
        TestSupport.waitFor(() -> {
            try {
                vtt[0] = new String(Files.readAllBytes(track.toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return false;
            }
            return vtt[0].contains("00:00:01.500 --> 00:00:02.500");
        });
        assertTrue(vtt[0], vtt[0].contains("00:00:00.000 --> 00:00:01.000\nOne"));
    }

    /** The dialog's share button exports the lines as an .srt file in Downloads and says it saved. */
    @Test
    public void shareExportsTheLinesAsSrt() throws Exception {
        openPanel();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowToast.reset();
        dialog.findViewById(R.id.share_button).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }
}
