package monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import config.RemoteConfig;

/** The app's start reports to its own server, whose answer brings the config. */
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

    @Test
    public void theStartReportsAndSavesTheConfigItGetsBack() throws Exception {
        String md5 = server.config().getJSONObject("linux_yt_dlp").getString("os_md5");
        for (int i = 0; i < 600 && !md5.equals(RemoteConfig.getString(RuntimeEnvironment.getApplication(), "", "linux_yt_dlp", "os_md5")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One report, with the tracker's params and the start's own (ParamsHolder); the config of
        // its answer is saved (the engine install that its announcement starts: LinuxInitTaskTest).
        assertEquals(1, server.reports().size());
        JSONObject report = server.reports().get(0);
        assertTrue(report.toString(), report.has("cpu") && report.has("isEnvReady"));
        assertEquals(md5, RemoteConfig.getString(RuntimeEnvironment.getApplication(), "", "linux_yt_dlp", "os_md5"));
    }
}
