package http;

import com.dalmelia.lib.network.http.response.ResponseCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET request: a url plus query parameters, run on OkHttp's threads. Network errors reach the
 * callback as onFailure(-1, message).
 */
public class HttpRequest {
    private final OkHttpClient client;
    private String url;
    private final java.util.Map<String, String> params = new java.util.LinkedHashMap<>();

    HttpRequest(OkHttpClient client) {
        this.client = client;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public Request buildRequest() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(builder.build()).get().build();
    }

    public void enqueue(ResponseCallback callback) {
        Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            callback.onFailure(-1, "bad url: " + url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    callback.onFailure(response.code(), response.message());
                    response.close();
                    return;
                }
                callback.onResponse(response);
            }
        });
    }
}
