package com.torlabex.download.engine.model;

import android.text.TextUtils;

import api.ApiUrls;

import androidx.annotation.Keep;
import androidx.annotation.StringDef;

import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A song of a third-party catalogue (chart, album, artist's top songs, recognition result).
 */
@Keep
public class TSongInfo implements Serializable {
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"song", "album", "single", "video"})
    public @interface ItemType {
    }

    public String thirdTrackId;
    public String ytVideoId;
    public String isrc;
    public String trackName;
    public String artistName;
    public String albumName;
    public String artworkUrl;
    public String releaseDate;
    public long durationInMillis;
    public int trackNumber;
    public String rank;
    public String cover;
    public String m4a;
    public String mp3;
    public boolean isMusicVideo;
    public ArtistInfo artistInfo;
    public AlbumInfo albumInfo;

    /**
     * The library item that stands for this song: mediaType 2 (music), with the ids of its
     * artist and album when known.
     */
    public MusicItemInfo convert2MusicItemInfo() {
        MusicItemInfo item = new MusicItemInfo();
        item.mediaType = 2;
        item.title = trackName;
        item.track = trackName;
        item.artist = artistName;
        item.albumName = albumName;
        item.poster = TextUtils.isEmpty(artworkUrl) ? cover : artworkUrl;
        item.isrc = isrc;
        item.thirdTrackId = thirdTrackId;
        item.releaseDate = releaseDate;
        item.durationOfMs = (int) durationInMillis;
        item.isMusicVideo = isMusicVideo;
        if (!TextUtils.isEmpty(ytVideoId)) {
            item.ytVideoId = ytVideoId;
            // The song's page on the site, as the app's other song conversions give it: the music
            // playlists' filter (MediaRecordDb.buildMediaTypeFilter(2)) keeps a song by it.
            item.sourceWebsiteUrl = String.format(ApiUrls.getVideoUrlFormat(), ytVideoId);
        }
        if (artistInfo != null) {
            item.thirdArtistId = artistInfo.thirdArtistId;
            if (TextUtils.isEmpty(item.artist)) {
                item.artist = artistInfo.name;
            }
        }
        if (albumInfo != null) {
            item.thirdAlbumId = albumInfo.thirdAlbumId;
            if (TextUtils.isEmpty(item.albumName)) {
                item.albumName = albumInfo.name;
            }
        }
        return item;
    }
}
