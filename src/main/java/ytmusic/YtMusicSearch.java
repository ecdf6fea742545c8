/*
 * Searches YouTube Music for songs by posting a JSON query to its search endpoint and scraping the
 * response with a regular expression. searchMusic builds the body with buildSearchBody, adds a key
 * read from remote configuration to the URL, and runs the request synchronously on the shared HTTP
 * client. It hands the whole response text to parseSearchResults, and the items, or any exception
 * as an error with code -1, reach the listener before searchMusic returns.
 */
package ytmusic;

import config.RemoteConfig;

import pattern.PatternProvider;

import http.HttpClientHolder;

import android.os.Build;
import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.EncodeUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class YtMusicSearch {
    /**
     * Looks the key up through RemoteConfig with the "music" and "yt_app_key" arguments;
     * String.format puts the result into the URL as is.
     */
    private static String buildApiKey() {
        return RemoteConfig.getString(
                Framework.getContext(),
                new String(EncodeUtils.decode("")),
                "music",
                "yt_app_key"
        );
    }

    private static String buildSearchBody(String songName, String params) {
        // Falls back to the raw query if the JSON cannot be built
        String body = songName;
        try {
            JSONObject json = new JSONObject();
            json.put("query", songName);
            // Params are left out when empty; searchMusic always passes an empty string, so its
            // requests never carry them.
            if (!TextUtils.isEmpty(params)) {
                json.put("params", params);
            }

            // The user object is sent empty; the client object describes this device and the
            // client identity.
            JSONObject context = new JSONObject();
            JSONObject user = new JSONObject();
            context.put("user", user);
            json.put("context", context);

            JSONObject client = new JSONObject();
            // Language code of the device locale, e.g. en for an English locale.
            client.put("hl", Locale.getDefault().getLanguage().toLowerCase());
            client.put("deviceMake", Build.BRAND);
            client.put("deviceModel", Build.MODEL);
            client.put("clientName", "WEB_REMIX");
            client.put("clientVersion", "1.20211117.00.00");
            client.put("osName", "Android");
            client.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            client.put("originalUrl", "https://music.youtube.com/");
            client.put("platform", "MOBILE");
            context.put("client", client);

            body = json.toString();
        } catch (Exception ignored) {
        }

        return body;
    }

    private static List<YTMItem> parseSearchResults(String json, String songName) {
        List<YTMItem> itemList = new ArrayList<>();
        Pattern p = Pattern.compile(PatternProvider.songResultPattern());
        // Removes every backslash-quote pair before matching, so a title written as a \"b\" is
        // seen as a b.
        Matcher m = p.matcher(json.replaceAll("\\\\\"", ""));
        // group 1: title, group 2: artist, group 3: video id
        while (m.find()) {
            YTMItem item = new YTMItem();
            item.id = m.group(3);
            item.title = m.group(1);
            item.artistName = m.group(2);
            // Artwork is derived from the video id alone.
            item.artwork = DownloadUtils.formatSecondaryText(item.id);
            itemList.add(item);
        }

        // An empty list is returned, never null; misses are logged only for queries longer than
        // eight characters, so Yesterday (nine) is logged but Hello is not.
        if (CollectionUtils.isEmpty(itemList) && songName.length() > 8) {
            SLogger.seu(60000L, "cannot search song from YTMusic", "query", songName);
        }

        return itemList;
    }

    public static void searchMusic(String songName, YTReqListener listener) {
        RequestBody body = RequestBody.create(MediaType.get("application/json"), buildSearchBody(songName, ""));
        ByteArrayOutputStream out = null;
        InputStream in = null;
        try {
            String androidApiKey = buildApiKey();
            Request request = new Request.Builder()
                    .url(String.format(YTMRequest.host() + "/youtubei/v1/search?key=%s", androidApiKey))
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:88.0) Gecko/20100101 Firefox/88.0")
                    .header("Content-Type", "application/json")
                    .header("x-origin", "https://music.youtube.com")
                    .post(body)
                    .build();
            // Blocks the calling thread until the response arrives; a non-success HTTP status does
            // not throw, so its body is parsed like any other.
            Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            out = new ByteArrayOutputStream();
            in = new BufferedInputStream(response.body().byteStream());
            byte[] buf = new byte[1024];
            int n = 0;
            // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
            while (-1 != (n = in.read(buf))) {
                out.write(buf, 0, n);
            }

            // Decodes with the platform default charset.
            String json = new String(out.toByteArray());
            listener.onSuccess(parseSearchResults(json, songName));
        } catch (Exception e) {
            // Any exception, including one thrown by the listener's onSuccess, is reported here
            // with code -1 and its message.
            listener.onError("https://music.youtube.com/youtubei/v1/search?key=%s", -1, e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other.
            if (null != out) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
