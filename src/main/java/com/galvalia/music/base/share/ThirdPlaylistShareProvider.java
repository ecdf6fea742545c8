package com.galvalia.music.base.share;

import com.galvalia.app.youtube.api.model.YTMPlaylist;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares a streaming-site playlist (or album) by its playlist id.
 */
public class ThirdPlaylistShareProvider implements IShareDataProvider {
    private final YTMPlaylist playlist;
    private final ArrayList songs;

    public ThirdPlaylistShareProvider(YTMPlaylist playlist, List songs) {
        this.playlist = playlist;
        this.songs = songs == null ? null : new ArrayList(songs);
    }

    public List getSongs() {
        return songs;
    }

    @Override
    public String getShareKey() {
        return playlist.playlistId != null ? playlist.playlistId : playlist.browseId;
    }

    @Override
    public String getShareType() {
        return playlist.isAlbum ? "album" : "playlist";
    }
}
