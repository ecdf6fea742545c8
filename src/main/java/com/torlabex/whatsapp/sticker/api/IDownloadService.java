package com.torlabex.whatsapp.sticker.api;

import android.content.Context;

import java.util.List;

/**
 * Adds downloaded media to playlists; registered as Framework.ServiceType.DOWNLOAD.
 */
public interface IDownloadService {
    void onInsRepost(Context context, Object object);

    void add2Playlist(Context context, String reqUrl, String pageUrl, Object object, Class cls, DismissCallback callback);

    void batchAdd2Playlist(Context context, String origUrl, String pageUrl, List itemList, Class cls, DismissCallback callback);

    boolean supportPrivateSpace();

    interface DismissCallback {
        void onDismissed();
    }
}
