package com.galvalia.app.youtube.api.request;

public class YTSubtitleCallback<T> implements YTReqListener<T> {
    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(String str, int i, String str2) {
    }
}
