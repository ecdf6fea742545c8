package com.galvalia.app.youtube.api.model;

import com.torlabex.download.engine.db.PlayListInfo;

import java.io.Serializable;

/** A YouTube Music playlist or album page, opened by its browseId. */
public class YTMPlaylist implements Serializable {
    public String browseId;
    public String playlistId;
    public String name;
    public String title;
    public String subtitle;
    public String artwork;
    public int songCount;
    public boolean isAlbum;
    public String apiSource = "youtube";

    public static YTMPlaylist parseFrom(PlayListInfo info) {
        YTMPlaylist playlist = new YTMPlaylist();
        playlist.browseId = info.thirdPlaylistId;
        playlist.name = info.name;
        playlist.title = info.name;
        playlist.subtitle = info.description;
        playlist.artwork = info.artworkUrl;
        playlist.songCount = info.songCount;
        playlist.isAlbum = info.isAlbum;
        playlist.apiSource = info.getApiSource();
        return playlist;
    }

    public PlayListInfo convert2PlaylistInfo() {
        PlayListInfo info = new PlayListInfo();
        info.thirdPlaylistId = browseId;
        info.name = name;
        info.description = subtitle;
        info.artworkUrl = artwork;
        info.songCount = songCount;
        info.isAlbum = isAlbum;
        return info;
    }
}
