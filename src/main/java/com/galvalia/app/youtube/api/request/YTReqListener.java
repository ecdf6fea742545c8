package com.galvalia.app.youtube.api.request;

public interface YTReqListener<T> {
    void onSuccess(T result);

    void onError(String endpoint, int code, String message);
}
