package fetcher;

import android.content.Context;
import android.text.TextUtils;

import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.util.CookieUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server how large a download is, without downloading it: a HEAD request with the page
 * as referrer and the site's cookies.
 */
public class FileSizeFetcher {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final DownloadItem item;

    private FileSizeFetcher(DownloadItem item) {
        this.item = item;
    }

    public static FileSizeFetcher create(Context context, DownloadItem item) {
        return new FileSizeFetcher(item);
    }

    /**
     * The Content-Length the server reports, or -1 when it gives none or cannot be reached.
     */
    public long fetchFileSize() {
        String url = item.getDownloadUrl();
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return -1;
        }
        Request.Builder builder = new Request.Builder().url(url).head();
        if (!TextUtils.isEmpty(item.sourceWebSite) && item.sourceWebSite.startsWith("http")) {
            builder.header("Referer", item.sourceWebSite);
        }
        String cookie = CookieUtils.getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                return -1;
            }
            String length = response.header("Content-Length");
            return TextUtils.isEmpty(length) ? -1 : Long.parseLong(length.trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }
}
