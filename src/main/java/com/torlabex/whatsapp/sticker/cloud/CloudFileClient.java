package com.torlabex.whatsapp.sticker.cloud;

import com.dalmelia.lib.logger.SLogger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Puts files into the app's object storage: an HTTP PUT of the object to
 * &lt;storage base&gt;/&lt;bucket&gt;/&lt;path&gt;. The base comes from the setting "cloud.storage.base".
 */
public class CloudFileClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Uploads the text as a JSON object; the object's path on success, else null.
     */
    public static String uploadText(String bucket, String text, String path) {
        String url = System.getProperty("cloud.storage.base", "") + "/" + bucket + "/" + path;
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(text, MediaType.get("application/json; charset=utf-8")))
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.isSuccessful() ? path : null;
        } catch (Exception e) {
            SLogger.e("upload text error, path: " + path, e);
            return null;
        }
    }
}
