package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.dalmelia.library.base.init.InitTask;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.elrelor.MApplication;
import com.torlabex.whatsapp.sticker.util.ServerTimeSync;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;

import prefs.PreferenceStore;
import ringtonecdn.RingtoneCdnServer;

/** The start's server-time task records this start's and the install's server time from the server's Date header. */
@RunWith(RobolectricTestRunner.class)
public class StartupInitTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RingtoneCdnServer server;

    @After
    public void tearDown() {
        server.stop();
        PreferenceStore.putLong("install_server_time", 0L);
        PreferenceStore.putLong("last_start_server_time", 0L);
    }

    @Test
    public void theStartTakesTheServerTimeFromTheDateHeader() throws Exception {
        assertTrue(app instanceof MApplication);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        server = RingtoneCdnServer.start(new File("src/main/res/raw/ringtone_catalogue.json"));
        long before = System.currentTimeMillis();
        new StartupInitTask(app).run(InitTask.TaskRuntime.application);

        // The Date header has whole seconds.
        long start = PreferenceStore.getLong("last_start_server_time", 0L);
        assertTrue(start > before - 1000 && start <= System.currentTimeMillis());
        // The package has no install time here, so the install's server time is this first start's.
        assertEquals(0L, ThreadUtils.getFirstInstallTime());
        assertEquals(start, ServerTimeSync.getInstallServerTime());
    }
}
