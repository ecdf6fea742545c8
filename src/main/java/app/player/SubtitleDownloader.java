package app.player;

import android.content.Context;

import com.galvalia.app.youtube.api.request.YTReqListener;
import com.dalmelia.lib.logger.SLogger;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The online subtitle service: search by keyword and language, and download one result. Its
 * address is the system property "subtitle.search.base"; with none set the service is off and
 * every search fails.
 */
public abstract class SubtitleDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface DownloadCallback {
        void onSaved(File file);
    }

    static HttpUrl serviceUrl(String path) {
        String base = System.getProperty("subtitle.search.base");
        return base == null ? null : HttpUrl.parse(base + path);
    }

    /**
     * GET {base}/search?query=&language= answers a JSON array of results; the listener gets a
     * List of SubtitleRequest on a worker thread.
     */
    public static void searchSubtitles(String keyword, String language, YTReqListener listener) {
        HttpUrl url = serviceUrl("/search");
        if (url == null) {
            listener.onError("search", -1, "subtitle service not set");
            return;
        }
        url = url.newBuilder().addQueryParameter("query", keyword)
                .addQueryParameter("language", language).build();
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError("search", -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        listener.onError("search", r.code(), r.message());
                        return;
                    }
                    JSONArray array = new JSONArray(r.body().string());
                    List<SubtitleRequest> results = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        results.add(SubtitleRequest.fromJson(array.getJSONObject(i)));
                    }
                    listener.onSuccess(results);
                } catch (Exception e) {
                    listener.onError("search", -2, e.getMessage());
                }
            }
        });
    }

    /** Saves the result's file at target; the callback gets target, or null on failure. */
    public static void download(Context context, SubtitleRequest request, File target, DownloadCallback callback) {
        HttpUrl url = request.url == null ? null : HttpUrl.parse(request.url);
        if (url == null) {
            callback.onSaved(null);
            return;
        }
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SLogger.w("download subtitle error", e);
                callback.onSaved(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean saved = false;
                File temp = new File(target.getPath() + ".tmp");
                try (Response r = response; InputStream in = r.body().byteStream()) {
                    if (r.isSuccessful()) {
                        try (OutputStream out = new FileOutputStream(temp)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        }
                        saved = temp.renameTo(target);
                    }
                } catch (IOException e) {
                    SLogger.w("save subtitle error", e);
                }
                if (!saved) {
                    temp.delete();
                }
                callback.onSaved(saved ? target : null);
            }
        });
    }
}
