package app.launch;

import android.net.Uri;

import com.dalmelia.lib.logger.SLogger;

import java.util.HashSet;
import java.util.Set;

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
      Set<String> paramNames = uri.getQueryParameterNames();
      Set<String> nameSet = new HashSet<>();
      if (paramNames != null) {
        nameSet.addAll(paramNames);
      }
      nameSet.remove(paramName);
      StringBuffer urlSb = new StringBuffer();
      urlSb.append(urlString.substring(0, urlString.lastIndexOf('?')));
      if (nameSet.size() == 0) {
        return urlSb.toString();
      }
      urlSb.append("?");
      // Rebuilt from a HashSet, so parameter order may change, and a repeated key keeps only its
      // first value. E.g. a?x=1&auth_key=k becomes a?x=1.
      for (String key : nameSet) {
        urlSb.append(key + "=" + uri.getQueryParameter(key) + "&");
      }
      return urlSb.substring(0, urlSb.length() - 1);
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
