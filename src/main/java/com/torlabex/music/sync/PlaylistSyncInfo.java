/*
 * Carries one playlist between its local PlayListInfo record and a sync record keyed by uniqueId,
 * and builds the column values for the playlist table row when the record is applied. The
 * constructor copies fields one for one; buildContentValues maps them onto column names, several
 * of which differ from the field names. Equality and hashing use uniqueId only.
 */
package com.torlabex.music.sync;

import android.content.ContentValues;

import androidx.annotation.Keep;

import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.whatsapp.sticker.sync.AbsSyncInfo;

import java.util.Objects;

@Keep
public class PlaylistSyncInfo extends AbsSyncInfo {

    public String name;
    public String description;
    public String artworkUrl;
    public String thirdPlaylistId;
    public int songCount;
    public boolean isAlbum;
    /**
     * These stay 0 on an instance made with the no-argument constructor until they are set.
     */
    public int orderType = 0;
    public int orderIndex = 0;
    public int sourceType = 0;
    public int playlistMediaType = 0;

    public PlaylistSyncInfo() {

    }

    public PlaylistSyncInfo(PlayListInfo playListInfo) {
        super(playListInfo);
        this.name = playListInfo.name;
        this.description = playListInfo.description;
        this.artworkUrl = playListInfo.artworkUrl;
        this.thirdPlaylistId = playListInfo.thirdPlaylistId;
        this.songCount = playListInfo.songCount;
        this.isAlbum = playListInfo.isAlbum;
        this.sourceType = playListInfo.sourceType;
        this.orderType = playListInfo.orderType;
        this.playlistMediaType = playListInfo.playlistMediaType;
        this.orderIndex = playListInfo.orderIndex;
    }

    @Override
    public ContentValues buildContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("source_type", sourceType);
        cv.put("name", name);
        cv.put("description", description);
        // Field and column names differ here: artworkUrl goes to snapshot and thirdPlaylistId to
        // yt_playlist_id.
        cv.put("snapshot", artworkUrl);
        cv.put("yt_playlist_id", thirdPlaylistId);
        cv.put("number_songs", songCount);
        // The boolean is stored as 1 or 0.
        cv.put("is_album", isAlbum ? 1 : 0);
        cv.put("order_type", orderType);
        cv.put("playlist_type", playlistMediaType);
        // create_time is always the current time, since this record carries no creation time of
        // its own.
        cv.put("create_time", System.currentTimeMillis());
        cv.put("unique_id", uniqueId);
        cv.put("order_index", orderIndex);
        cv.put("last_modify_time", lastModifyTime);
        cv.put("syn_status", 9);
        return cv;
    }

    @Override
    public boolean shouldDownload() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlaylistSyncInfo that = (PlaylistSyncInfo) o;
        return Objects.equals(uniqueId, that.uniqueId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId);
    }
}
