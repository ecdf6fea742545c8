package com.elrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.engine.EngineConfig;

import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.AppIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The app starts from the manifest: MApplication registers its services, and the init tasks of
 * the application runtime run without a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void applicationStartsWithServicesAndInitTasks() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    assertEquals("com.elrelor.MApplication", app.getClass().getName());

    assertTrue(Framework.getService(Framework.ServiceType.FEATURE) instanceof FeatureServiceImpl);
    for (Framework.ServiceType type : new Framework.ServiceType[]{Framework.ServiceType.DOWNLOAD,
        Framework.ServiceType.BROWSER, Framework.ServiceType.PROTECT, Framework.ServiceType.VAULT,
        Framework.ServiceType.MUSIC}) {
      assertNotNull(type.name(), Framework.getService(type));
    }
    assertNotNull(Framework.getService("ytm_service"));
    assertNotNull(Framework.getService("account"));

    // The delayed tasks run 3 s after the start, the async ones on the init threads.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    Thread.sleep(1000);
    shadowOf(Looper.getMainLooper()).idle();

    // AppConfigTask (run from attachBaseContext) and RegisterParseTask (application runtime).
    assertEquals("com.tmusic", AppIdentity.packageName);
    assertNotNull(EngineConfig.environment);
    assertTrue(shadowOf(app).getRegisteredReceivers().stream()
        .anyMatch(w -> w.intentFilter.hasAction("com.spotify.music.metadatachanged")));
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      assertFalse(item.msg + " " + item.throwable, item.msg != null && item.msg.startsWith("init task failed"));
    }
  }
}
