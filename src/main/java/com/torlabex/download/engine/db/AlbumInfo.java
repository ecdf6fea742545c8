/*
 * A serializable album record whose identity is its third-party album id. It converts to and from
 * the playlist model. The API source is worked out from the form of that id: a "sp_" prefix means
 * Spotify, all digits means Apple, and anything else means YouTube.
 */
package com.torlabex.download.engine.db;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torlabex.download.engine.model.ApiSource;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.model.TSongInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * equals and hashCode use only thirdAlbumId, so two albums with the same id, or both with a null
 * id, are equal whatever their other fields.
 */
@Keep
public class AlbumInfo implements Serializable {

    public long id;
    public String thirdAlbumId;
    public String name;
    public String artworkUrl;

    public String artist;
    public ArtistInfo artistInfo;
    /**
     * convert2Playlist does not read this field; it derives the source from thirdAlbumId.
     */
    public String apiSource = "youtube";
    public String description;
    public String releaseDate;
    public int numOfSongs;

    public List<TSongInfo> tSongInfoList;

    /**
     * Examples: "sp_x1" gives spotify, "12345" gives apple, "12a" gives youtube because matches
     * needs the whole string to be digits, and null or "" gives "".
     */
    public static @ApiSource String getApiSourceByThirdId(String thirdId) {
        if (TextUtils.isEmpty(thirdId)) {
            return "";
        }
        if (thirdId.startsWith("sp_")) {
            return "spotify";
        } else if (thirdId.matches("\\d+")) {
            return "apple";
        } else {
            return "youtube";
        }
    }

    /**
     * Copies only the id, name and artwork; every other field keeps its default, so apiSource
     * stays "youtube".
     */
    public static AlbumInfo valueOf(TPlaylistInfo playlistInfo) {
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.thirdAlbumId = playlistInfo.thirdId;
        albumInfo.name = playlistInfo.name;
        albumInfo.artworkUrl = playlistInfo.artworkUrl;
        return albumInfo;
    }

    /**
     * thirdAlbumId must be non-null, because startsWith and matches are called on it directly. The
     * playlist is typed "album", and its source follows the same prefix and digit rules as
     * getApiSourceByThirdId.
     */
    public TPlaylistInfo convert2Playlist() {
        TPlaylistInfo playlistInfo = new TPlaylistInfo();
        playlistInfo.thirdId = this.thirdAlbumId;
        playlistInfo.playlistType = "album";
        playlistInfo.name = this.name;
        playlistInfo.artworkUrl = this.artworkUrl;
        playlistInfo.numOfSongs = this.numOfSongs;
        playlistInfo.artistInfo = this.artistInfo;
        playlistInfo.source = getApiSourceByThirdId(thirdAlbumId);
        if (thirdAlbumId.startsWith("sp_")) {
            playlistInfo.source = "spotify";
        }
        if (thirdAlbumId.matches("\\d+")) {
            playlistInfo.source = "apple";
        }
        return playlistInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlbumInfo albumInfo = (AlbumInfo) o;
        return Objects.equals(thirdAlbumId, albumInfo.thirdAlbumId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(thirdAlbumId);
    }

    @Override
    public String toString() {
        return "AlbumInfo{" +
                "thirdAlbumId='" + thirdAlbumId + '\'' +
                ", name='" + name + '\'' +
                ", artworkUrl='" + artworkUrl + '\'' +
                ", artist='" + artist + '\'' +
                '}';
    }
}
