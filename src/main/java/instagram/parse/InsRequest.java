package instagram.parse;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.torlabex.download.engine.util.CookieUtils;

import config.InstagramUrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The photo site's API client. Each request runs on a worker with the site's cookie; the body is
 * parsed with Gson into the callback's type and handed back on the main thread.
 */
public class InsRequest {
    /** The status the site answers when the session is not logged in. */
    public static final int NOT_LOGIN_CODE = 403;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract static class RequestCallback<T> {
        /** The type the body is parsed into; callers override this or getResultType. */
        public Type getType() {
            return getResultType();
        }

        public Type getResultType() {
            return Object.class;
        }

        public abstract void onSuccess(String url, T result, String content);

        public void onFailure(String url, int statusCode, String content) {
            onError(url, statusCode, content);
        }

        public void onError(String url, int statusCode, String content) {
        }
    }

    private static String api(String path) {
        return InstagramUrlConfig.getHost() + "/api/v1/" + path;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The reels tray: followed users with current stories. */
    public static void request(RequestCallback callback) {
        requestByUrl(api("feed/reels_tray/"), callback);
    }

    public static void requestProfile(String userId, RequestCallback callback) {
        requestByUrl(api("users/" + userId + "/info/"), callback);
    }

    public static void requestMediaInfo(String mediaId, RequestCallback callback) {
        requestByUrl(api("media/" + mediaId + "/info/"), callback);
    }

    public static void requestFeed(String userId, String maxId, RequestCallback callback) {
        requestByUrl(api("feed/user/" + userId + "/?count=12&max_id=" + encode(maxId)), callback);
    }

    public static void requestStory(String userId, String maxId, RequestCallback callback) {
        requestByUrl(api("feed/user/" + userId + "/story/"), callback);
    }

    public static void loadUserStories(String userId, String maxId, RequestCallback callback) {
        requestStory(userId, maxId, callback);
    }

    public static void requestHighlights(String userId, RequestCallback callback) {
        requestByUrl(api("highlights/" + userId + "/highlights_tray/"), callback);
    }

    /** One highlight's stories; the id carries its "highlight:" prefix. */
    public static void requestHighlight(String highlightId, RequestCallback callback) {
        requestByUrl(api("feed/reels_media/?reel_ids=" + encode(highlightId)), callback);
    }

    public static void loadHighlightsDetail(String highlightId, RequestCallback callback) {
        requestHighlight(highlightId, callback);
    }

    public static void requestIgtv(String userId, RequestCallback callback) {
        requestByUrl(api("igtv/channel/?id=" + encode("user_" + userId)), callback);
    }

    public static void requestByUrl(final String url, final RequestCallback callback) {
        EXECUTOR.execute(() -> {
            int code = -1;
            String body = null;
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setInstanceFollowRedirects(false);
                String cookie = CookieUtils.getCookie(url);
                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }
                code = connection.getResponseCode();
                in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : read(in);
            } catch (Exception e) {
                body = String.valueOf(e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            final int statusCode = code;
            final String content = body;
            if (statusCode != 200) {
                MAIN.post(() -> callback.onFailure(url, statusCode, content));
                return;
            }
            Object result;
            try {
                result = new Gson().fromJson(content, callback.getType());
            } catch (Exception e) {
                MAIN.post(() -> callback.onFailure(url, statusCode, content));
                return;
            }
            MAIN.post(() -> callback.onSuccess(url, result, content));
        });
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
