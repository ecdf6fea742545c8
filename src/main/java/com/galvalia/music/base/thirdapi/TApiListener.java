package com.galvalia.music.base.thirdapi;

/**
 * Result callback of the third-party music APIs (Apple, Deezer, artist and category lookups).
 */
public interface TApiListener<T> {

    void onSuccess(T data);

    void onError(String request, int code, String message);
}
