package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.linux.Command;
import com.dalmelia.linux.CommandExecutor;
import com.dalmelia.linux.LinuxPaths;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import config.RemoteConfig;
import engineserver.EngineServer;

@RunWith(RobolectricTestRunner.class)
public class LinuxInitTaskTest {
    private EngineServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        FileUtils.deleteRecursively(new File(LinuxPaths.rootDir));
    }

    /**
     * The server's config arrives: the start's engine tasks fetch the OS, FFmpeg and yt-dlp
     * archives (MD5-checked 7z), unpack them and the tools run.
     */
    @Test
    public void configUpdateInstallsTheEngineWhoseToolsRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = EngineServer.start();
        // Saving the config announces it (the config-updated broadcast), which runs the engine tasks.
        RemoteConfig.save(app, server.config());
        shadowOf(Looper.getMainLooper()).idle();

        File ffmpeg = new File(LinuxPaths.engineDir, "ffmpeg");
        File ytDlp = new File(LinuxPaths.ytDlpDir, "yt-dlp");
        for (int i = 0; i < 1200 && !(LinuxEnvironment.isReady() && ffmpeg.canExecute() && ytDlp.exists()); i++) {
            Thread.sleep(100);
        }
        assertTrue(LinuxEnvironment.isReady());
        assertEquals(ytDlp.getAbsolutePath(), CommandExecutor.resolveTool("yt-dlp"));
        assertEquals("local", LinuxEnvironment.getInstalledOsVersion());

        StringBuilder output = new StringBuilder();
        CountDownLatch done = new CountDownLatch(1);
        CommandExecutor.execute(new Command("ffmpeg -version", 30000), new CommandExecutor.Callback() {
            @Override
            public boolean shouldIgnore(String line) {
                return false;
            }

            @Override
            public void onOutput(String line) {
                output.append(line).append('\n');
            }

            @Override
            public void onExecuted(String reason, String outputPath) {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertTrue(output.toString(), output.toString().startsWith("ffmpeg version"));
    }

    /**
     * At a start the user flags are announced (the config-updated broadcast) before the server's
     * config comes, here later than the 5 s the engine tasks wait for it: each archive is fetched
     * once, when the config is there.
     */
    @Test
    public void aStartFetchesEachArchiveOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = EngineServer.start();
        FeatureSwitchUtils.sendRemoteConfigUpdated();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5500);
        RemoteConfig.save(app, server.config());
        shadowOf(Looper.getMainLooper()).idle();

        File ffmpeg = new File(LinuxPaths.engineDir, "ffmpeg");
        File ytDlp = new File(LinuxPaths.ytDlpDir, "yt-dlp");
        for (int i = 0; i < 1200 && !(LinuxEnvironment.isReady() && ffmpeg.canExecute() && ytDlp.exists()); i++) {
            Thread.sleep(100);
        }
        assertTrue(LinuxEnvironment.isReady() && ffmpeg.canExecute() && ytDlp.exists());
        assertEquals(3, server.requests());
    }
}
