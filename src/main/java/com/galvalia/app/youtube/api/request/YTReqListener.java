package com.galvalia.app.youtube.api.request;

public interface YTReqListener<T> {
    void onSuccess(T t);

    void onError(String str, int i, String str2);
}
