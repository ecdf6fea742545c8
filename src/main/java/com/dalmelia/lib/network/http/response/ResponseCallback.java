package com.dalmelia.lib.network.http.response;

import okhttp3.Response;

/**
 * What a request hands its outcome to: the response of a successful call, or a failure with the
 * HTTP code (-1 when the call did not complete) and a message.
 */
public interface ResponseCallback {
    void onResponse(Response response);

    void onFailure(int code, String message);
}
