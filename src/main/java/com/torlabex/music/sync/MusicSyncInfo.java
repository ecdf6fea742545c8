/*
 * Converts one music item between its local library record and a sync record keyed by uniqueId.
 * The MusicItemInfo constructor copies the item's fields and turns its playlist row id into the
 * playlist's unique id through a content-provider query. buildContentValues goes the other way,
 * turning playlistUniqueId back into a local row id and producing the column values for a row on
 * this device. Device-specific columns such as folder, media id and a local poster path are filled
 * only when the referenced file exists here.
 */
package com.torlabex.music.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torlabex.download.engine.db.PlayListTable;
import com.torlabex.download.engine.db.MediaStoreHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.music.util.MBackupRestoreHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.sync.AbsSyncInfo;

import java.io.File;
import java.util.Objects;

@Keep
public class MusicSyncInfo extends AbsSyncInfo {

    public String sourceWebsiteUrl;
    public int mediaType = -1;
    public String title;
    public String track;
    public String isrc;
    public String duration;
    public String artist;
    public String artworkUrl;
    public String ytVideoId;
    public String thirdTrackId;
    public String thirdAlbumId;
    public String thirdArtistId;
    public String albumName;
    public long createTime;
    public long addLibTime;
    public String filePath;
    public int playCount;
    public String playlistUniqueId;
    public int orderIndex;

    public MusicSyncInfo() {

    }

    @Override
    public ContentValues buildContentValues() {
        // Delegates with the local row id found for playlistUniqueId; a returned 0 leaves
        // play_list_id out of the values.
        return buildContentValues(MBackupRestoreHelper.getPlaylistRowId(playlistUniqueId));
    }

    public ContentValues buildContentValues(long playListId) {
        ContentValues cv = new ContentValues();
        if (playListId != 0) {
            cv.put("play_list_id", playListId);
        }
        cv.put("source_website_url", sourceWebsiteUrl);
        cv.put("media_type", mediaType);
        cv.put("title", title);
        cv.put("track", track);
        cv.put("yt_video_id", ytVideoId);
        cv.put("file_path", filePath);

        // folder and device_media_id come from this device's file system and media store, so they
        // are set only when the synced path exists locally.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            cv.put("folder", new File(filePath).getParent());
            long mediaId = MediaStoreHelper.queryMediaId(Framework.getContext(), filePath);
            cv.put("device_media_id", mediaId);
        }
        cv.put("artist_id", thirdArtistId);
        cv.put("album_id", thirdAlbumId);
        cv.put("third_track_id", thirdTrackId);
        cv.put("album_name", albumName);
        cv.put("duration", duration);
        cv.put("singer", artist);
        cv.put("isrc", isrc);
        // The poster is kept when it starts with "http" or names a file that exists on this
        // device; otherwise the column is left out.
        if (!TextUtils.isEmpty(artworkUrl) && (artworkUrl.startsWith("http") || new File(artworkUrl).exists())) {
            cv.put("poster", artworkUrl);
        }

        cv.put("play_count", playCount);
        cv.put("order_index", orderIndex);

        // createTime fills create_time_1 and addLibTime fills create_time; a 0 in either counts as
        // unset and is replaced by the current time.
        cv.put("create_time_1", createTime == 0 ? System.currentTimeMillis() : createTime);
        cv.put("create_time", addLibTime == 0 ? System.currentTimeMillis() : addLibTime);
        cv.put("unique_id", uniqueId);
        cv.put("last_modify_time", lastModifyTime);
        cv.put("syn_status", 9);
        // Unknown media type: treat as music when track and artist are known
        if (mediaType == -1) {
            // This put replaces the media_type value put earlier. Example: track "Song" with an
            // empty artist gives 0; both non-empty gives 2.
            cv.put("media_type", !TextUtils.isEmpty(track) && !TextUtils.isEmpty(artist) ? 2 : 0);
        }

        return cv;
    }

    public MusicSyncInfo(MusicItemInfo itemInfo) {
        super(itemInfo);

        this.sourceWebsiteUrl = itemInfo.sourceWebsiteUrl;
        this.mediaType = itemInfo.mediaType;
        this.title = itemInfo.title;
        this.track = itemInfo.track;
        this.isrc = itemInfo.isrc;
        this.ytVideoId = itemInfo.ytVideoId;
        this.filePath = itemInfo.getLocalFilePath();
        this.thirdTrackId = itemInfo.thirdTrackId;
        this.thirdArtistId = itemInfo.thirdArtistId;
        this.thirdAlbumId = itemInfo.thirdAlbumId;
        this.albumName = itemInfo.albumName;
        this.artist = itemInfo.artist;
        this.duration = itemInfo.duration;
        this.artworkUrl = itemInfo.getPosterUrl();
        this.createTime = itemInfo.createTime;
        this.addLibTime = itemInfo.addLibTime;
        this.playCount = itemInfo.playCount;
        // Keeps the playlist's unique id rather than its row id, so buildContentValues can map it
        // back to a row id through getPlaylistRowId.
        this.playlistUniqueId = getPlaylistUniqueId(itemInfo.playListId);
        this.orderIndex = itemInfo.orderIndex;
    }

    private String getPlaylistUniqueId(long rowId) {
        // The downloads row id, stored under the unique id that getPlaylistRowId maps back to it
        if (rowId == 2147483645L) {
            return PlayListTable.DOWNLOAD_UNIQUE_ID;
        }

        // Looks up the playlist row by _id and returns unique_id from the first row; it returns
        // null when no row matches or the query gives no cursor, and the finally block closes the
        // cursor either way.
        String selection = "_id=" + rowId;
        Cursor cursor = Framework.getContext().getContentResolver().query(PlayListTable.CONTENT_URI, new String[]{"unique_id"}, selection, null, null);
        String ret = null;
        try {
            if (cursor != null && cursor.moveToNext()) {
                ret = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    @Override
    public boolean shouldDownload() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MusicSyncInfo that = (MusicSyncInfo) o;
        // Identity is the sync uniqueId alone, matching hashCode.
        return Objects.equals(uniqueId, that.uniqueId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId);
    }
}
