package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import api.ApiUrls;

/**
 * One row of a YouTube Music list: a song, video, album, artist, playlist or podcast, identified
 * by videoId (songs, videos, episodes) or browseId (everything else).
 */
public class YTMItem implements Serializable {
    public String id;
    public String title;
    public String info;
    public String artwork;
    public YTMItemType itemType = YTMItemType.UNKNOWN;
    public String artistName;
    public String artistBrowseId;
    public YTMItemAction playAction;
    public YTMItemAction radioAction;
    public YTMItemAction shuffleAction;

    public enum YTMItemType {
        SONG, VIDEO, ALBUM, ARTIST, PLAYLIST, PLAYLIST_C, PODCAST, EPISODES, TOP, UNKNOWN
    }

    /** A play, radio or shuffle button: the watch playlist and params to start it with. */
    public static class YTMItemAction implements Serializable {
        public int actionType;
        public String playlistId;
        public String params;
        public String videoId;
        public Map<String, String> extras = new HashMap<>();

        public static YTMItemAction buildPlayAction(int actionType, String playlistId, String params, String videoId) {
            YTMItemAction action = new YTMItemAction();
            action.actionType = actionType;
            action.playlistId = playlistId;
            action.params = params;
            action.videoId = videoId;
            return action;
        }

        public String getPlaylistId() {
            return playlistId;
        }

        public String getParams() {
            return params;
        }

        public String getVideoId() {
            return videoId;
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(title);
    }

    public boolean isPlaylist() {
        return itemType == YTMItemType.PLAYLIST || itemType == YTMItemType.PLAYLIST_C || itemType == YTMItemType.ALBUM;
    }

    public String getMusicSearchQuery() {
        return TextUtils.isEmpty(artistName) ? title : title + " " + artistName;
    }

    public String getShortString() {
        return itemType + ":" + id + ":" + title;
    }

    public MusicItemInfo convert2MusicItemInfo() {
        MusicItemInfo info = new MusicItemInfo();
        info.title = title;
        info.track = title;
        info.ytVideoId = id;
        info.artist = artistName;
        info.poster = artwork;
        info.thirdArtistId = artistBrowseId;
        info.mediaType = itemType == YTMItemType.VIDEO ? 0 : 2;
        info.isPodcast = itemType == YTMItemType.EPISODES;
        if (info.mediaType == 2) {
            info.sourceWebsiteUrl = String.format(ApiUrls.getMusicUrlFormat(), id);
        }
        return info;
    }

    public AlbumInfo convert2AlbumInfo() {
        AlbumInfo info = new AlbumInfo();
        info.thirdAlbumId = id;
        info.name = title;
        info.artworkUrl = artwork;
        info.artist = artistName;
        info.description = this.info;
        return info;
    }

    public ArtistInfo convert2ArtistInfo() {
        ArtistInfo info = new ArtistInfo();
        info.thirdArtistId = id;
        info.name = title;
        info.avatarUrl = artwork;
        return info;
    }

    public YTMPlaylist convertPlaylist() {
        YTMPlaylist playlist = new YTMPlaylist();
        playlist.browseId = id;
        playlist.name = title;
        playlist.title = title;
        playlist.subtitle = info;
        playlist.artwork = artwork;
        playlist.isAlbum = itemType == YTMItemType.ALBUM;
        return playlist;
    }
}
