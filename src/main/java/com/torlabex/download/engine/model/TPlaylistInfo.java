package com.torlabex.download.engine.model;

import androidx.annotation.Keep;

import com.torlabex.download.engine.db.ArtistInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist, album or top-songs list of a third-party catalogue with its songs.
 * playlistType: "playlist", "album" or "top_song"; source: an ApiSource value.
 */
@Keep
public class TPlaylistInfo implements Serializable {
    public String thirdId;
    public String name;
    public String description;
    public String artworkUrl;
    public String artist;
    public ArtistInfo artistInfo;
    public String playlistType = "playlist";
    @ApiSource
    public String source;
    public int numOfSongs;
    public List<TSongInfo> songInfoList = new ArrayList<>();

    public int getSongCount() {
        return songInfoList == null || songInfoList.isEmpty() ? numOfSongs : songInfoList.size();
    }

    public long getAllSongDurationInMillis() {
        long total = 0;
        if (songInfoList != null) {
            for (TSongInfo songInfo : songInfoList) {
                total += songInfo.durationInMillis;
            }
        }
        return total;
    }
}
