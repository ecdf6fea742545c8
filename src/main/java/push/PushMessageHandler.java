package push;

import com.dalmelia.lib.logger.SLogger;

import java.util.Map;

/**
 * Stand-in for the push service's message handler: this build has no push service, so there is no
 * token and a push message that opens a page is only logged.
 */
public final class PushMessageHandler {

  private PushMessageHandler() {
  }

  public static String getToken() {
    return null;
  }

  public static void handle(Map<String, String> params, boolean fromBackground) {
    SLogger.d("push message, background: " + fromBackground + ", content: " + params);
  }
}
