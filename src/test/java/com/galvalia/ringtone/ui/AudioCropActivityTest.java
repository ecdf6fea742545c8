package com.galvalia.ringtone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.ringtone.mode.MusicRingtone;
import com.galvalia.ringtone.mode.Ringtone;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

import ringtoneaudio.AudioPreviewPlayer;
import ringtonedb.MusicRingtoneDao;
import ringtonedialog.CropFailedDialog;

/** "Make ringtone": my music ringtones, the song picker and the audio cutter, as the app chains them. */
@RunWith(RobolectricTestRunner.class)
public class AudioCropActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicRingtoneActivity mine;

    @Before
    public void setUp() {
        Framework.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        ShadowMediaExtractor.reset();
        ShadowMediaPlayer.resetStaticState();
        // As the cutter's onDestroy does.
        AudioPreviewPlayer.getInstance().release();
        // The ringtone database and the library's provider outlive a test.
        for (MusicRingtone crop : MusicRingtoneDao.query(app, null, null)) {
            MusicRingtoneDao.delete(app, crop.path);
        }
        app.getContentResolver().delete(MusicContract.contentUri, "track = ?", new String[]{"Tide"});
    }

    /** A local song in the library, as the song picker lists it. */
    private static File addSong(String name) throws Exception {
        return TestSupport.addLocalMedia(name, "Tide", "singer", "Ona", "duration_ms", 60000);
    }

    /** From the ringtone home's "Make ringtone" row to the song picker, then its crop screen. */
    private AudioCropActivity openCutter() throws Exception {
        RingtoneMainActivity main = Robolectric.buildActivity(RingtoneMainActivity.class).setup().get();
        RecyclerView categories = main.findViewById(R.id.list);
        TestSupport.layout(categories);
        categories.getChildAt(0).findViewById(R.id.item_container).performClick();
        mine = start(main, MusicRingtoneActivity.class);
        RecyclerView crops = mine.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(20), () -> ((com.dalmelia.lib.widget.RecyclerViewForEmpty) crops).hasSetEmptyView());
        ((com.dalmelia.lib.widget.RecyclerViewForEmpty) crops).getEmptyView().findViewById(R.id.action_btn).performClick();

        RingtoneSongSelectActivity picker = start(mine, RingtoneSongSelectActivity.class);
        RecyclerView songs = picker.findViewById(R.id.recyclerView);
        TestSupport.waitFor(Duration.ofMillis(20), () -> {
            TestSupport.layout(songs);
            return songs.getChildCount() > 0;
        });
        for (int i = 0; i < songs.getChildCount(); i++) {
            if ("Tide".equals(((TextView) songs.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                songs.getChildAt(i).performClick();
            }
        }
        picker.findViewById(R.id.confirmButton).performClick();
        return start(picker, AudioCropActivity.class);
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void aCutOfAPickedSongIsSavedShownAndDeletable() throws Exception {
        File song = addSong("tide.m4a");
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), aac, new byte[2048]);
        AudioCropActivity cutter = openCutter();
        // Preview plays the song from the cursor, and a second tap stops it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        TextView label = cutter.findViewById(R.id.play_label_tv);
        cutter.findViewById(R.id.preview_btn).performClick();
        TestSupport.waitFor(Duration.ofMillis(20), () -> cutter.getString(R.string.stop_preview).equals(label.getText().toString()));
        cutter.findViewById(R.id.preview_btn).performClick();
        assertEquals(cutter.getString(R.string.preview), label.getText().toString());
        // The start moves on by one second; the end stays at the default 30 s.
        cutter.findViewById(R.id.start_adjust_view).findViewById(R.id.rightButton).performClick();
        cutter.findViewById(R.id.action_btn).performClick();
        TestSupport.waitFor(Duration.ofMillis(20), cutter::isFinishing);

        List<MusicRingtone> saved = MusicRingtoneDao.query(app, null, null);
        assertEquals(1, saved.size());
        assertEquals(29000, saved.get(0).duration);
        assertTrue(new File(saved.get(0).path).length() > 0);
        Intent detailIntent = shadowOf(cutter).getNextStartedActivity();
        assertEquals(RingtoneActivity.class.getName(), detailIntent.getComponent().getClassName());
        RingtoneActivity detail = Robolectric.buildActivity(RingtoneActivity.class, detailIntent).setup().get();
        assertEquals("Tide", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // My music ringtones follows the table: the crop shows under the header row.
        RecyclerView crops = mine.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(20), () -> {
            TestSupport.layout(crops);
            return crops.getChildCount() == 2;
        });
        assertEquals("Tide", ((TextView) crops.getChildAt(1).findViewById(R.id.title)).getText().toString());

        shadowOf(detail).clickMenuItem(R.id.delete);
        assertTrue(detail.isFinishing());
        TestSupport.waitFor(Duration.ofMillis(20), () -> crops.getAdapter().getItemCount() == 0);
        assertTrue(MusicRingtoneDao.query(app, null, null).isEmpty());
        assertFalse(new File(saved.get(0).path).exists());
    }

    @Test
    public void aSongThatCannotBeCutIsOfferedWhole() throws Exception {
        File song = addSong("tide.mp3");
        AudioCropActivity cutter = openCutter();
        cutter.findViewById(R.id.action_btn).performClick();
        // Looked for among the shown dialogs: a delayed one of the screens behind may show after it.
        CropFailedDialog[] failed = new CropFailedDialog[1];
        TestSupport.waitFor(Duration.ofMillis(20), () -> {
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof CropFailedDialog) {
                    failed[0] = (CropFailedDialog) dialog;
                }
            }
            return failed[0] != null;
        });
        failed[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Ringtone ringtone = (Ringtone) shadowOf(cutter).getNextStartedActivity().getSerializableExtra("ringtone");
        assertEquals(song.getPath(), ringtone.filePath);
        assertEquals(60000, ringtone.duration);
    }
}
