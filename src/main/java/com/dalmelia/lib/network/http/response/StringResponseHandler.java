/*
 * Reads an OkHttp response body as text and passes it to onSuccess and then onSuccessWithHeaders,
 * or reports onFailure when reading fails. When isCallbackOnMain() returns true, as it does by
 * default, the callbacks are posted to HttpClientHolder.mainHandler. Otherwise they run directly
 * on the thread that called onResponse.
 */
package com.dalmelia.lib.network.http.response;

import http.HttpClientHolder;

import com.dalmelia.lib.logger.SLogger;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class StringResponseHandler implements ResponseCallback {

    public abstract void onSuccess(int responseCode, String responseBody);

    /**
     * Empty by default; runs after onSuccess with the same code and text.
     */
    public void onSuccessWithHeaders(int responseCode, String responseBody, Headers headers) {

    }

    /**
     * Overriding this to return false makes every callback, failures included, run synchronously
     * inside onResponse.
     */
    public boolean isCallbackOnMain() {
        return true;
    }

    private void onReadBodyFailed(Response response) {
        onFailure(response.code(), "fail read response body");
    }

    private void deliverBody(Response response, String responseBody) {
        onSuccess(response.code(), responseBody);
        onSuccessWithHeaders(response.code(), responseBody, response.headers());
    }

    @Override
    public final void onResponse(Response response) {
        ResponseBody body = response.body();
        String content;
        try {
            content = body.string();
        } catch (IOException | RuntimeException e) {
            // A missing body (null) fails here too, as a read failure.
            SLogger.eu("onResponse fail read response body");
            if (isCallbackOnMain()) {
                HttpClientHolder.mainHandler.post(() -> onReadBodyFailed(response));
            } else {
                onFailure(response.code(), "fail read response body");
            }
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
        if (isCallbackOnMain()) {
            HttpClientHolder.mainHandler.post(() -> deliverBody(response, content));
        } else {
            // Same order as deliverBody: onSuccess runs before onSuccessWithHeaders.
            onSuccess(response.code(), content);
            onSuccessWithHeaders(response.code(), content, response.headers());
        }

    }

}
