/*
 * Relays an artist request's outcome to a wrapped listener. onSuccess passes through forwardArtist
 * to the listener's onSuccess, and onError forwards its message, code and reason unchanged.
 */
package com.galvalia.music.base.util;

import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.api.request.YTReqListener;

class ArtistRequestForwarder implements YTReqListener<YTMArtist> {

    final YTReqListener<YTMArtist> listener;

    ArtistRequestForwarder(YTReqListener<YTMArtist> reqListener) {
        listener = reqListener;
    }

    public void forwardArtist(YTMArtist artist) {
        listener.onSuccess(artist);
    }

    @Override
    public void onError(String message, int code, String errorReason) {
        listener.onError(message, code, errorReason);
    }

    @Override
    public void onSuccess(YTMArtist ytmArtist) {
        forwardArtist(ytmArtist);
    }
}
