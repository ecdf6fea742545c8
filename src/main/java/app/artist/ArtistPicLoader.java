/*
 * Fetches a list of artist photo URLs over HTTP, either through a callback or by blocking the
 * caller. requestArtistPics builds the query from the artist name and half the screen size,
 * enqueues it, and parses the JSON reply into URL strings before handing them to the listener.
 * fetchArtistPics wraps that callback in a latch and waits up to ten seconds. Parsing never
 * throws: bad input yields an empty or partial list.
 */
package app.artist;

import http.HttpClientHolder;

import android.text.TextUtils;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.network.http.response.StringResponseHandler;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ArtistPicLoader {
    static List parsePicUrls(String content) {
        return parseJsonPicUrls(content);
    }

    /**
     * Keeps entry order and skips entries where both fields are empty. A parse error partway
     * through leaves the URLs gathered so far, so malformed JSON gives an empty list rather than
     * an exception.
     */
    private static List parseJsonPicUrls(String content) {
        List<String> picUrls = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray picArray = jsonObject.optJSONArray("array");
            if (picArray != null && picArray.length() > 0) {
                for (int i = 0; i < picArray.length(); ++i) {
                    JSONObject picObj = picArray.getJSONObject(i);
                    String picUrl = picObj.optString("bkurl");
                    // optString yields an empty string when the key is absent, so this fallback
                    // covers both a missing and a blank bkurl.
                    if (TextUtils.isEmpty(picUrl)) {
                        picUrl = picObj.optString("wpurl");
                    }
                    if (!TextUtils.isEmpty(picUrl)) {
                        picUrls.add(picUrl);
                    }
                }
            }
        } catch (Exception e) {
        }
        return picUrls;
    }

    public static List fetchArtistPics(String artistNameEn) {
        // Blocks the calling thread; the latch of one is released by whichever callback comes
        // first, success or error.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        List allPicUrls = new ArrayList();
        requestArtistPics(artistNameEn, new TApiListener() {
            public void onSuccess(Object data) {
                onPicsLoaded((List) data);
            }

            public void onPicsLoaded(List data) {
                if (!CollectionUtils.isEmpty(data)) {
                    allPicUrls.addAll(data);
                }
                countDownLatch.countDown();
            }

            @Override
            public void onError(String errMsg, int errCode, String errStr) {
                countDownLatch.countDown();
            }
        });

        boolean completed = false;
        try {
            // Waits at most 10 seconds; a timeout returns false, and an interrupt also leaves
            // completed false.
            completed = countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }

        // An error callback still counts as completed, so the empty list gathered so far is
        // returned; a timeout returns a fresh empty list.
        return completed ? allPicUrls : new ArrayList();
    }

    /**
     * Requests the artist's photo urls from the Kuwo artist picture service (its address is the
     * setting "music.artistpic.base").
     * <p>
     * The json response holds an "array" of entries; each entry's "bkurl" (or "wpurl" if that is empty)
     * is taken as a photo url.
     */
    public static void requestArtistPics(String artistNameEn, TApiListener listener) {
        if (listener == null) {
            throw new RuntimeException("listener should not be null");
        }

        // Asks for images at half the screen size, e.g. a 1080 by 1920 screen gives width 540 and
        // height 960.
        int width = ThreadUtils.getScreenWidth(Framework.getContext()) / 2;
        int height = ThreadUtils.getScreenHeight(Framework.getContext()) / 2;
        // The base address can be overridden through a system property; the artist name is
        // URL-encoded with the platform default charset.
        String requestUrl = String.format("%s/pic.web?type=big_artist_pic&pictype=url&content=list&&id=0&name=%s&from=pc&json=1&version=1&width=%s&height=%s", System.getProperty("music.artistpic.base", "https://artistpicserver.kuwo.cn"), URLEncoder.encode(artistNameEn), width, height);
        HttpClientHolder.getInstance().newRequest().setUrl(requestUrl).enqueue(new StringResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseStr) {
                try {
                    List picUrls = parsePicUrls(responseStr);
                    listener.onSuccess(picUrls);

                    if (!CollectionUtils.isEmpty(picUrls)) {
                        SLogger.d("load artist photos completed, data: " + responseStr + ", artistName: " + artistNameEn);
                    }
                } catch (Exception e) {
                    // An exception from parsing or from the listener's onSuccess is reported as
                    // status -1, so the listener can receive onError after onSuccess.
                    onFailure(-1, "parse artist photo list error");
                }
            }

            @Override
            public void onFailure(int statusCode, String errorStr) {
                // The listener's first error argument receives the request URL, not a message.
                listener.onError(requestUrl, statusCode, errorStr);
            }
        });
    }
}
