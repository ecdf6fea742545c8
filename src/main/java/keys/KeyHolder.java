package keys;

/**
 * Keys of the outside services, filled by AppConfigTask at start (blank in this build).
 */
public final class KeyHolder {
  public static String apiKey = "";
  public static String apiSecret = "";
  public static String appId = "";
  public static String appSecret = "";
  public static String clientKey = "";
  public static String clientSecret = "";

  private KeyHolder() {
  }
}
