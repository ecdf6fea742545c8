package com.torlabex.whatsapp.sticker.api;

import android.content.Context;
import android.net.Uri;

/**
 * Movie and TV sources (media from a video source id); read through Framework.getTmdbService(),
 * which is null while no registered service implements it.
 * The item parameters take a com.torlabex.download.engine.db.MusicItemInfo.
 */
public interface ITmdbService {
    String getThumbnail(int videoSourceId, String src);

    int getMediaSourceType(int videoSourceId);

    Uri getPlayUri(int videoSourceId, String src);

    String getProbePath(int videoSourceId, String src);

    boolean jumpMovieAndTVDetail(Context context, Object musicItemInfo);
}
