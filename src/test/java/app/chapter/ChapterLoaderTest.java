package app.chapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.linux.LinuxPaths;
import com.elrelor.TestSupport;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.ChapterDao;
import com.torlabex.download.engine.db.ChapterItemInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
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
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.engine.LinuxEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChapterLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
        FileUtils.deleteRecursively(new File(LinuxPaths.rootDir));
    }

    private File run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return new File(command[command.length - 1]);
    }

    /** A large video that starts playing gets its chapters read by the engine's ffprobe and stored. */
    @Test
    public void aPlayedLargeVideosChaptersAreProbedAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        // The APK's native libraries hold ffprobe; here the machine's.
        File libs = tmp.newFolder("lib");
        Files.createSymbolicLink(new File(libs, "libffprobe.so").toPath(), new File("/usr/bin/ffprobe").toPath());
        app.getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        LinuxEnvironment.ensureLinks();
        ShadowMediaCodec.addDecoder("test.raw.decoder",
                new ShadowMediaCodec.CodecConfig(1024 * 64, 1024 * 64, (in, out) -> out.put(in)));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.raw.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(android.media.MediaFormat.createAudioFormat("audio/raw", 8000, 1)).build())
                .build());
        File meta = tmp.newFile("chapters.txt");
        Files.write(meta.toPath(), (";FFMETADATA1\n[CHAPTER]\nTIMEBASE=1/1000\nSTART=0\nEND=1000\ntitle=Opening\n"
                + "[CHAPTER]\nTIMEBASE=1/1000\nSTART=1000\nEND=2000\ntitle=Finale\n").getBytes());
        File video = run("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "sine=duration=2", "-i", meta.getPath(),
                "-map", "0", "-map_metadata", "1", "-map_chapters", "1", "-ar", "8000", "-ac", "1",
                "-c:a", "pcm_s16le", new File(tmp.getRoot(), "concert.mkv").getPath());

        MusicItemInfo item = new MusicItemInfo();
        item.title = "Concert";
        item.mediaType = 0;
        item.localFilePath = video.getPath();
        item.src = video.getPath();
        item.size = 300L * 1024 * 1024;
        ChapterLoader.installPlayListener();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayHelper.playList(caller, "test", item, Collections.singletonList(item));
        Intent open = shadowOf(caller).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(app.getPackageManager().resolveActivity(open, 0).activityInfo.name)
                .asSubclass(Activity.class), open).setup();

        TestSupport.waitFor(Duration.ofMillis(50), () -> !ChapterDao.getChapters(app, item).isEmpty());
        List<ChapterItemInfo> chapters = ChapterDao.getChapters(app, item);
        assertEquals(2, chapters.size());
        assertEquals("Finale", chapters.get(1).title);
    }
}
