package tracking;

import android.content.Context;

import java.util.Map;

/**
 * Settings of the app monitor: the context, the device parameters sent with each report, and
 * whether reports are logged only.
 */
public class TrackerConfig {
  public final Context context;
  public final Map params;
  public final boolean debug;

  public TrackerConfig(Context context, Map params, boolean debug) {
    this.context = context;
    this.params = params;
    this.debug = debug;
  }
}
