package debug;

import app.engine.EngineConfig;

/**
 * The debug switch of the debug panel, handed to the download engine.
 */
public final class DebugConfig {

  private DebugConfig() {
  }

  public static void setDebugEnabled(boolean enabled) {
    EngineConfig.debugEnabled = enabled;
  }
}
