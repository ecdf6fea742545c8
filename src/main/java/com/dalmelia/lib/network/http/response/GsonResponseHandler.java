/*
 * Turns an OkHttp response into a Gson-parsed object delivered through
 * HttpClientHolder.mainHandler. onResponse reads the whole body as text and closes it, then parses
 * the result of preprocessBody as getResponseType(). Success posts onPreSuccess then onSuccess. A
 * parse failure posts onFailure then onError, and a failed read posts only onFailure.
 */
package com.dalmelia.lib.network.http.response;

import http.HttpClientHolder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalmelia.lib.logger.SLogger;

import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class GsonResponseHandler implements ResponseCallback {

    private String url;

    public GsonResponseHandler(String url) {
        this.url = url;
    }

    public abstract String preprocessBody(String rawbody);

    public abstract void onSuccess(int responseCode, Object resp, String rawbody);

    public abstract void onError(int responseCode, String errorMsg, String rawbody);

    public void onPreSuccess(int responseCode, Object resp) {
    }

    private void onReadBodyFailed(Response response) {
        onFailure(response.code(), "fail read response body");
    }

    private void deliverSuccess(Response response, Object resp, String responseBody) {
        onPreSuccess(response.code(), resp);
        onSuccess(response.code(), resp, responseBody);
    }

    private void deliverFailure(Response response, Throwable exception, String responseBody) {
        onFailure(response.code(), exception.getMessage());
        onError(response.code(), exception.getMessage(), responseBody);
    }

    @Override
    public final void onResponse(Response response) {
        // A null body makes body.string() throw NullPointerException, which the catch below treats
        // as a read failure.
        ResponseBody body = response.body();
        String responseBody;
        try {
            responseBody = body.string();
        } catch (Exception e) {
            SLogger.eu("onResponse fail read response body", e);
            HttpClientHolder.mainHandler.post(() -> onReadBodyFailed(response));
            return;
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (Exception e) {
                }
            }
            try {
                response.close();
            } catch (Exception e) {
            }
        }
        try {
            // Catching Throwable covers both Gson syntax errors and anything preprocessBody
            // throws.
            Object resp = new Gson().fromJson(preprocessBody(responseBody), getResponseType());
            HttpClientHolder.mainHandler.post(() -> deliverSuccess(response, resp, responseBody));
        } catch (Throwable e) {
            // Throttled by message text, so with LogcatLogger this shares one 60000 ms window with
            // JsonResponseHandler's identical message.
            SLogger.seu(60 * 1000, "onResponse fail parse JsonObject", "content", responseBody, "url", url);
            HttpClientHolder.mainHandler.post(() -> deliverFailure(response, e, responseBody));
        }
    }

    /**
     * Subclasses override this to get resp parsed as a concrete type.
     */
    public Type getResponseType() {
        return new TypeToken<Object>() {
        }.getType();
    }
}
