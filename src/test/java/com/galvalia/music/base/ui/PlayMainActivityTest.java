package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrelor.R;

import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.MediaSourceHelper;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;


import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** With a song in the play queue the now-playing screen shows its title. */
@RunWith(RobolectricTestRunner.class)
public class PlayMainActivityTest {
    /**
     * Robolectric's audio track takes the whole tone at once. With this listener written audio
     * lasts as long as it sounds, so the song is not in its last second (where the app's toggle
     * rewinds instead of pausing) when a test presses pause.
     */
    public static final ShadowAudioTrack.OnAudioDataWrittenListener REAL_TIME = (track, data, format) -> {
        try {
            Thread.sleep(data.length * 1000L / (2L * format.getSampleRate() * format.getChannelCount()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };

    @Test
    public void showsTheQueuedSongTitle() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo song = new MusicItemInfo();
        song.title = "Quiet Harbour";
        song.artist = "The Tides";
        File file = new File(caller.getCacheDir(), "quiet_harbour.mp3");
        Files.write(file.toPath(), new byte[]{0});
        song.localFilePath = file.getPath();
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PlayMainActivity activity = Robolectric.buildActivity(PlayMainActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && song.getSourceInfo() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(song, MediaPlayer.getInstance().getCurrentItem());
        TextView title = activity.findViewById(R.id.music_name_tv);
        assertEquals("Quiet Harbour", title.getText().toString());
        // The music mode asks for an audio format: the file's only format is the one it plays.
        assertNotNull(MediaSourceHelper.createDataSource(song, MediaSourceHelper.getMusicResolution()));
    }

    /** A local song plays through the player service's decoder, and the play button pauses it. */
    @Test
    public void playButtonPausesALocalSong() throws Exception {
        ShadowAudioTrack.addAudioDataListener(REAL_TIME);
        try {
            PlayMainActivity activity = playLocalSong("Evening Tone", "Sine Waves");
            assertTrue(MediaPlayer.getInstance().isPlaying());
            View play = activity.findViewById(R.id.youtube_music_play_control_view).findViewById(R.id.play_iv);
            // The control toggles only once the main thread has heard of the playing song.
            waitFor(play::isSelected);
            play.performClick();
            waitFor(() -> !MediaPlayer.getInstance().isPlaying());
            assertFalse(MediaPlayer.getInstance().isPlaying());
            assertFalse(play.isSelected());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(REAL_TIME);
        }
    }

    /**
     * A call interrupts the song, it plays on when the call ends, and a second call comes
     * soon after; when that one ends, within two minutes of its start but after two minutes from
     * the first, the song plays on again.
     */
    @Test
    public void songPlaysOnAfterASecondCall() throws Exception {
        ShadowAudioTrack.addAudioDataListener(REAL_TIME);
        try {
            playLocalSong("Evening Tone", "Sine Waves");
            // The listener that the system tells of focus changes: the player's focus manager, a
            // class of the player's package kept from the first play on.
            Method getInstance = Class.forName("com.torlabex.download.engine.player.AudioFocusManager")
                    .getMethod("getInstance");
            getInstance.setAccessible(true);
            AudioManager.OnAudioFocusChangeListener focus = (AudioManager.OnAudioFocusChangeListener) getInstance.invoke(null);
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            waitFor(() -> !MediaPlayer.getInstance().isPlaying());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            waitFor(() -> MediaPlayer.getInstance().isPlaying());
            assertTrue(MediaPlayer.getInstance().isPlaying());

            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            waitFor(() -> !MediaPlayer.getInstance().isPlaying());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            waitFor(() -> MediaPlayer.getInstance().isPlaying());
            assertTrue(MediaPlayer.getInstance().isPlaying());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(REAL_TIME);
        }
    }

    /** Rebuilt from its saved state (a rotation), the now-playing screen shows one player, not two. */
    @Test
    public void recreatedScreenShowsOnePlayer() throws Exception {
        playLocalSong("Evening Tone", "Sine Waves");
        ActivityController<PlayMainActivity> screen = Robolectric.buildActivity(PlayMainActivity.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.player_container)).getChildCount());
    }

    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
    }

    /**
     * Queues the thirty-second tone, opens the player on it and waits until it plays. The item's
     * media type is left for the player to fill in.
     */
    public static PlayMainActivity playLocalSong(String title, String artist) throws Exception {
        return playLocalSong(title, artist, -1);
    }

    /** As above, for an item of the given media type (2 for a song of the library). */
    public static PlayMainActivity playLocalSong(String title, String artist, int mediaType) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo song = new MusicItemInfo();
        song.title = title;
        song.artist = artist;
        song.mediaType = mediaType;
        song.localFilePath = toneFile(caller).getPath();
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PlayMainActivity activity = Robolectric.buildActivity(PlayMainActivity.class, intent).setup().get();
        waitFor(() -> MediaPlayer.getInstance().isPlaying());
        // The player's state changes before its listeners hear of it on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Writes thirty seconds of 8 kHz 16-bit PCM in a WAV file marked as mu-law, and gives
     * Robolectric's codec list a mu-law decoder that copies its input (so it hands the PCM on).
     * Plain PCM would skip the decoder: the player would write the whole file to Robolectric's
     * audio track, which takes everything, before it starts, and the song would end at once.
     */
    public static File toneFile(Activity caller) throws Exception {
        int samples = 8000 * 30;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 7).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(i / 10.0) * 8000));
        }
        File file = new File(caller.getCacheDir(), "tone.wav");
        Files.write(file.toPath(), b.array());
        ShadowMediaCodec.addDecoder("test.mulaw.decoder",
                new ShadowMediaCodec.CodecConfig(1024 * 64, 1024 * 64, (in, out) -> out.put(in)));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mulaw.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/g711-mlaw", 8000, 1)).build())
                .build());
        return file;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
