package com.torlabex.download.engine.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.util.UrlValidator;

import java.util.Collections;

/**
 * Puts finished downloads into the library.
 */
public class MusicLibraryDao {

    /**
     * The downloaded file joins the library as a downloaded item (download_status 1) with the
     * page's tags; music files as mediaType 2, the others as video.
     */
    public static void addItem(Context context, DownloadItem item) {
        String path = item.getDownloadedFilePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MusicItemInfo info = new MusicItemInfo();
        info.playListId = 0;
        info.title = item.title;
        Object track = item.mExtraData.get("track");
        Object artist = item.mExtraData.get("artist");
        Object album = item.mExtraData.get("album");
        info.track = track == null ? item.title : String.valueOf(track);
        info.artist = artist == null ? "" : String.valueOf(artist);
        info.albumName = album == null ? null : String.valueOf(album);
        info.sourceWebsiteUrl = item.sourceWebSite;
        info.localFilePath = path;
        info.poster = item.posterUrl;
        info.mediaType = item.getMediaType() == 2 ? 2 : 0;
        info.durationOfMs = item.duration * 1000;
        info.size = item.getFileSize();
        info.downloadType = 1;
        if (UrlValidator.isYoutubeUrl(item.sourceWebSite)) {
            info.ytVideoId = UrlValidator.extractSourceId(item.sourceWebSite);
        }
        MediaRecordDb.insertItemsIntoPlaylist(context, info.playListId, Collections.singletonList(info));
    }

    /**
     * The download records of a moved file follow it.
     */
    public static void updateFilePath(Context context, String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put("file_path", newPath);
        context.getContentResolver().update(DownloadTable.CONTENT_URI, values, "file_path=?", new String[]{oldPath});
    }
}
