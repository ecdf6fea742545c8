package com.torlabex.download.engine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galvalia.music.base.ui.PlayMainActivity;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    private static final String TOGGLE = "com.torlabex.action.music.toggle.receive";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopPlayer() {
        MediaPlayer.getInstance().stopAndClear();
    }

    /** Thirty seconds of 8 kHz mono 16-bit PCM in a WAV file, and the device's PCM decoder for it. */
    private File song() throws Exception {
        ShadowMediaCodec.addDecoder("test.raw.decoder",
                new ShadowMediaCodec.CodecConfig(1024 * 64, 1024 * 64, (in, out) -> out.put(in)));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.raw.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(android.media.MediaFormat.createAudioFormat("audio/raw", 8000, 1)).build())
                .build());
        int samples = 240000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        File file = tmp.newFile("evening.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /**
     * A local song picked from a list plays through the engine; the notification's play/pause
     * button pauses it.
     */
    @Test
    public void aListedLocalSongPlaysAndTheNotificationButtonPausesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        MusicItemInfo item = new MusicItemInfo();
        item.title = "Evening";
        item.mediaType = 2;
        item.localFilePath = song().getPath();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayHelper.playList(caller, "test", item, Collections.singletonList(item));
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.elrelor.action.music.play", open.getAction());
        Robolectric.buildActivity(PlayMainActivity.class, open).setup();

        MediaPlayer player = MediaPlayer.getInstance();
        assertTrue(await(player::isPlaying2));
        assertEquals(item, player.getCurrentItem());

        app.sendBroadcast(MediaPlayer.createActionIntent(app, TOGGLE));
        assertTrue(await(() -> !player.isPlaying2()));
    }
}
