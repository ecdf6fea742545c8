package com.galvalia.app.youtube.api.request;

public class YTSubtitleCallback<T> implements YTReqListener<T> {
    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(String endpoint, int code, String message) {
    }
}
