package monitor;

import com.dalmelia.lib.logger.SLogger;

import tracking.TrackerConfig;

/**
 * The app monitor: keeps the tracker settings given at start.
 */
public final class MonitorManager {

  private static TrackerConfig config;

  private MonitorManager() {
  }

  public static void init(TrackerConfig trackerConfig) {
    config = trackerConfig;
    SLogger.d("monitor init, params: " + trackerConfig.params);
  }

  public static TrackerConfig getConfig() {
    return config;
  }
}
