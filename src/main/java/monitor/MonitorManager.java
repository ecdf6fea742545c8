package monitor;

import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.network.http.response.JsonResponseHandler;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

import api.ApiUrls;
import app.params.ParamsHolder;
import http.HttpClientHolder;
import http.HttpRequest;
import tracking.TrackerConfig;

/**
 * The app monitor: keeps the tracker settings given at start and reports them, with the app's
 * params (ParamsHolder), to the app's own server; the server's answer carries its config, which
 * JsonResponseHandler saves.
 */
public final class MonitorManager {

  private static TrackerConfig config;

  private MonitorManager() {
  }

  public static void init(TrackerConfig trackerConfig) {
    config = trackerConfig;
    SLogger.d("monitor init, params: " + trackerConfig.params);
    // The start sets ParamsHolder's params right after this: the report goes out once it has.
    HttpClientHolder.mainHandler.post(MonitorManager::report);
  }

  public static TrackerConfig getConfig() {
    return config;
  }

  /** Sends the tracker's params and the app's params to the server's monitor path. */
  static void report() {
    Map<Object, Object> params = new HashMap<>(config.params);
    params.putAll(ParamsHolder.getInstance().getParams());
    if (config.debug) {
      SLogger.d("monitor report (not sent): " + params);
      return;
    }
    HttpRequest request = HttpClientHolder.getInstance().newRequest().setUrl(ApiUrls.getSiteUrl() + "monitor");
    for (Map.Entry<Object, Object> param : params.entrySet()) {
      if (param.getValue() != null) {
        request.addParam(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
      }
    }
    request.enqueue(new JsonResponseHandler() {
      @Override
      public void onArray(int responseCode, JSONArray data) {
      }

      @Override
      public void onFailure(int code, String message) {
        SLogger.d("monitor report failed, code: " + code + ", " + message);
      }
    });
  }
}
