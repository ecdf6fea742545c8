package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.shazam.ShazamTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.io.File;
import java.nio.file.Files;

import app.audio.ShazamSegmentRecognizerTest;
import app.resources.ResourceIdGroupG;
import config.RemoteConfig;
import matchserver.LocalMatchServer;

/** The edit-info screen's recognize button identifies the local file and fills in its fields. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShazamSegmentRecognizerTest.TimedExtractor.class)
public class EditMusicInfoRecognitionTest {
    private LocalMatchServer server;

    @After
    public void tearDown() {
        System.clearProperty("shazamkit.base_url");
        System.clearProperty("music.apple.base");
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
        if (server != null) server.close();
    }

    @Test
    public void recognizeButtonFillsInTheLocalFilesSong() throws Exception {
        assertRecognized(60);
    }

    /** Under 16 s every window ends at the track's end, where the decoder meets its end of stream. */
    @Test
    public void recognizeButtonNamesAShortSong() throws Exception {
        assertRecognized(10);
    }

    private void assertRecognized(int seconds) throws Exception {
        server = ShazamTest.tideServer(seconds);
        // The catalogue lookups after the match have no source here: they fail at once.
        System.setProperty("music.apple.base", "");
        RemoteConfig.save(RuntimeEnvironment.getApplication(), "{\"music\":{\"apple_tokens\":\"" + server.issueToken() + "\"}}");
        byte[] song = ShazamTest.song(1, 16000, 0, seconds);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "track01.raw");
        Files.write(file.toPath(), song);
        ShazamTest.decodes(file.getPath(), song);
        MusicItemInfo item = new MusicItemInfo();
        item.track = "track01";
        item.title = "track01";
        item.localFilePath = file.getPath();
        item.durationOfMs = seconds * 1000;

        EditMusicInfoActivity activity = Robolectric.buildActivity(EditMusicInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditMusicInfoActivity.class).putExtra("musicItemInfo", item))
                .setup().get();
        EditText trackInput = activity.findViewById(ResourceIdGroupG.editText_name_id);
        EditText artistInput = activity.findViewById(ResourceIdGroupG.editText_artist_id);
        activity.findViewById(ResourceIdGroupG.button_write_tags_id).performClick();
        long end = System.currentTimeMillis() + 30_000;
        while (!"Tide".contentEquals(trackInput.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("Tide", trackInput.getText().toString());
        assertEquals("Ona", artistInput.getText().toString());
    }
}
