package com.torlabex.lib.player.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.elrelor.TestSupport;
import com.kk.taurus.playerbase.entity.DataSource;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import videoplayer.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class ExoMediaPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Two seconds of 8 kHz mono 16-bit PCM in a WAV file. */
    private File wavFile() throws IOException {
        int samples = 16000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(i / 10.0) * 8000));
        }
        File file = tmp.newFile("tone.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /** The device's PCM decoder: copies its input to its output. */
    private static void addRawAudioDecoder() {
        ShadowMediaCodec.addDecoder("test.raw.decoder",
                new ShadowMediaCodec.CodecConfig(1024 * 64, 1024 * 64, (in, out) -> out.put(in)));
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.raw.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .build())
                .build());
    }

    @Test
    public void playerPreparesALocalFileThroughMedia3() throws Exception {
        addRawAudioDecoder();
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        VideoPlayer player = new VideoPlayer(app);
        List<Integer> events = new ArrayList<>();
        List<Integer> errors = new ArrayList<>();
        player.setEventListener((code, bundle) -> events.add(code));
        player.setEventHandler((code, bundle) -> errors.add(code));

        player.setDataSource(new DataSource(wavFile().getAbsolutePath()));
        player.play();
        TestSupport.waitFor(Duration.ofMillis(50), () -> events.contains(-99018) || !errors.isEmpty());

        assertTrue("errors: " + errors, errors.isEmpty());
        assertTrue("events: " + events, events.contains(-99001));
        assertTrue("events: " + events, events.contains(-99018));
        assertEquals(2000, player.getDuration(), 50);
        player.destroy();
    }

    /** Before a source is prepared the player knows no duration: it reads 0, not a bogus 1 ms. */
    @Test
    public void durationBeforePreparationIsUnknown() {
        Framework.init(RuntimeEnvironment.getApplication());
        ExoMediaPlayer player = new ExoMediaPlayer();
        assertEquals(0, player.getDuration());
        player.destroy();
    }
}
