package parser;

import android.content.Context;
import android.text.TextUtils;

import com.dalmelia.linux.CommandExecutor;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.util.WebsiteMediaManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import api.ApiUrls;
import instagram.parse.InsParserRouter;
import instagram.parse.InsPostParser;

/**
 * Finds the media of a page with the yt-dlp engine: "yt-dlp -J" describes the page and each of
 * its formats. The setting "engine.yt-dlp" (a system property) names the engine binary; else the
 * installed engine's, else the yt-dlp on the PATH. Results are kept in WebsiteMediaManager until they expire.
 */
public class VideoParser {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final long TIMEOUT_SECONDS = 120;

    public interface ParseCallback {
        default void onParseSuccess(String url, SourceInfo sourceInfo) {
        }

        default void onParseError(String url, Exception e) {
        }

        /**
         * Called last, after success or error.
         */
        default void onParseComplete(String url) {
        }
    }

    static String engineCommand() {
        return CommandExecutor.resolveTool("yt-dlp");
    }

    /**
     * Parses on a worker thread; the callback runs on that thread.
     */
    public static void parse(Context context, String url, ParseCallback callback) {
        parse(context, url, callback, true);
    }

    /**
     * Like parse; useCache false parses the page again even when a fresh result is kept.
     */
    public static void parse(Context context, String url, ParseCallback callback, boolean useCache) {
        EXECUTOR.execute(() -> {
            try {
                if (!useCache) {
                    WebsiteMediaManager.expireCache(url);
                }
                // The photo site's links go to its own parsers, which fall back on the engine.
                SourceInfo info = new InsParserRouter().isSupport(url) ? new InsPostParser().parse(url, false) : parseNow(url);
                callback.onParseSuccess(url, info);
            } catch (Exception e) {
                callback.onParseError(url, e);
            } finally {
                callback.onParseComplete(url);
            }
        });
    }

    /**
     * The page's media, from the cache or the engine.
     */
    public static SourceInfo parseNow(String url) throws IOException, JSONException {
        SourceInfo cached = WebsiteMediaManager.getDetectedVideoInfo(url);
        if (cached != null) {
            return cached;
        }
        // The video site's pages are read from its address setting ("yt.host"), the music site's from "ytm.host".
        String musicPage = String.format(ApiUrls.getMusicUrlFormat(), "");
        String pageUrl = url.startsWith(ApiUrls.getYoutubeUrl()) ? YTDataHelper.host() + url.substring(ApiUrls.getYoutubeUrl().length())
                : url.startsWith(musicPage) ? YTMRequest.host() + "/watch?v=" + url.substring(musicPage.length()) : url;
        Process process = new ProcessBuilder(engineCommand(), "-J", "--no-warnings", "--no-playlist", pageUrl).start();
        byte[] out;
        byte[] err;
        try (InputStream stdout = process.getInputStream(); InputStream stderr = process.getErrorStream()) {
            Future<byte[]> outFuture = EXECUTOR.submit(() -> readAll(stdout));
            Future<byte[]> errFuture = EXECUTOR.submit(() -> readAll(stderr));
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroy();
                throw new IOException("parse timeout: " + url);
            }
            out = outFuture.get();
            err = errFuture.get();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        }
        if (process.exitValue() != 0) {
            throw new IOException(new String(err, StandardCharsets.UTF_8).trim());
        }
        SourceInfo info = toSourceInfo(url, new JSONObject(new String(out, StandardCharsets.UTF_8)));
        WebsiteMediaManager.putDetectedVideoInfo(url, info);
        return info;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * One media item with every format of the page: audio-only formats (no video codec) are
     * mediaType 2 with a bit-rate resolution, the others mediaType 0 with their height.
     */
    static SourceInfo toSourceInfo(String pageUrl, JSONObject json) throws JSONException {
        SourceInfo info = new SourceInfo(pageUrl);
        info.title = json.optString("title", null);
        // yt-dlp writes "description": null for a page without one; optString would read it as "null"
        info.description = json.isNull("description") ? null : json.optString("description");
        info.videoId = json.optString("id", null);
        info.posterUrl = json.optString("thumbnail", null);
        info.duration = (int) json.optDouble("duration", 0);
        info.track = json.optString("track", null);
        info.artist = json.optString("artist", json.optString("uploader", null));
        info.album = json.optString("album", null);

        SourceInfo.MediaItem item = new SourceInfo.MediaItem();
        item.posterUrl = info.posterUrl;
        item.duration = info.duration;
        int width = json.optInt("width", 0);
        int height = json.optInt("height", 0);
        if (width > 0 && height > 0) {
            item.radio = width / (float) height;
        }
        JSONArray formats = json.optJSONArray("formats");
        List<JSONObject> list = new ArrayList<>();
        if (formats != null) {
            for (int i = 0; i < formats.length(); i++) {
                list.add(formats.getJSONObject(i));
            }
        } else if (json.has("url")) {
            list.add(json);
        }
        for (JSONObject f : list) {
            String formatUrl = f.optString("url", null);
            if (TextUtils.isEmpty(formatUrl)) {
                continue;
            }
            boolean audioOnly = "none".equals(f.optString("vcodec", ""));
            MediaFormat format = new MediaFormat(audioOnly ? 2 : 0, formatUrl);
            format.formatId = f.optString("format_id", null);
            format.ext = f.optString("ext", null);
            format.fileSize = f.optLong("filesize", f.optLong("filesize_approx", 0));
            if (!audioOnly && "none".equals(f.optString("acodec", ""))) {
                format.extraInfo = "video_only";
            }
            format.resolution = audioOnly ? audioResolution(f.optDouble("abr", f.optDouble("tbr", 0)))
                    : Resolution.parseResolution(f.optInt("height", 0));
            item.addMediaFormat(format);
        }
        if (!item.allTypeMediaList.isEmpty()) {
            info.mediaItemList.add(item);
        }
        return info;
    }

    private static Resolution audioResolution(double kbps) {
        if (kbps >= 320) {
            return Resolution.AUDIO_320K;
        }
        if (kbps >= 160) {
            return Resolution.AUDIO_160K;
        }
        if (kbps >= 128) {
            return Resolution.AUDIO_128K;
        }
        return Resolution.AUDIO_48K;
    }
}
