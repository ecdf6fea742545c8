package app.launch;

import android.net.Uri;

import com.dalmelia.lib.logger.SLogger;

/**
 * 移除 URL 中的某些鉴权参数
 */
public abstract class UrlParamStripper {

  /**
   * 去除 字段名为 paramName 的参数
   */
  private static String removeQueryParam(String urlString, String paramName) {
    // URLs without '?' come back unchanged. Parse errors also return the input.
    if (urlString.indexOf("?") < 0) {
      return urlString;
    }
    try {
      Uri uri = Uri.parse(urlString);
      // The other parameters stay as given, in order: repeated keys, escapes and the fragment too.
      // E.g. a?x=1&auth_key=k becomes a?x=1.
      StringBuilder query = new StringBuilder();
      for (String pair : uri.getEncodedQuery().split("&")) {
        if (!paramName.equals(Uri.decode(pair.split("=", 2)[0]))) {
          query.append(query.length() == 0 ? "" : "&").append(pair);
        }
      }
      return uri.buildUpon().encodedQuery(query.length() == 0 ? null : query.toString()).build().toString();
    } catch (Exception e) {
      SLogger.e("Remove param error", e);
    }
    return urlString;
  }

  /**
   * 去除鉴权参数
   *
   * @param urlString 原始 URL
   * @return 处理后的 URL (仅去除部分鉴权参数)
   */
  public static String stripAuthParams(String urlString) {
    // Three passes, each one re-parsing the result of the previous pass.
    urlString = removeQueryParam(urlString, "auth_key");
    urlString = removeQueryParam(urlString, "key1");
    urlString = removeQueryParam(urlString, "key2");
    return urlString;
  }

}
