package monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.linux.LinuxPaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.engine.LinuxEnvironment;
import appserver.AppServer;
import config.RemoteConfig;

/** The app's start reports to its own server, whose answer brings the config that installs the engine. */
@RunWith(RobolectricTestRunner.class)
public class MonitorManagerTest {
    private static AppServer server;

    /** Before the application is created: its start reports to this server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        FileUtils.deleteRecursively(new File(LinuxPaths.rootDir));
    }

    @Test
    public void theStartReportsAndTheConfigItGetsBackInstallsTheEngine() throws Exception {
        File ffmpeg = new File(LinuxPaths.engineDir, "ffmpeg");
        String md5 = server.config().getJSONObject("linux_yt_dlp").getString("os_md5");
        for (int i = 0; i < 1200 && !(md5.equals(RemoteConfig.getString(RuntimeEnvironment.getApplication(), "", "linux_yt_dlp", "os_md5"))
                && LinuxEnvironment.isReady() && ffmpeg.canExecute()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One report, with the tracker's params and the start's own (ParamsHolder).
        assertEquals(1, server.reports().size());
        JSONObject report = server.reports().get(0);
        assertTrue(report.toString(), report.has("cpu") && report.has("isEnvReady"));
        assertEquals(md5, RemoteConfig.getString(RuntimeEnvironment.getApplication(), "", "linux_yt_dlp", "os_md5"));
        assertTrue(LinuxEnvironment.isReady() && ffmpeg.canExecute());
    }
}
