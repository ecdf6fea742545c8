package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.Serializable;

import api.ApiUrls;

/** The watch-next answer for one song: its details and the browse ids of its tabs. */
public class YTMSongItem implements Serializable {
    public String ytVideoId;
    public String trackName;
    public String artistName;
    public String artistBrowseId;
    public String albumName;
    public String albumBrowseId;
    public String artwork;
    public String duration;
    public int mediaType;
    public boolean isPodcast;
    public String likeParams;
    public String dislikeParams;
    public String removeLikeParams;
    public YTMItem.YTMItemAction mixAction;
    public String counterpartVideoId;
    public String podcastDetailBrowseId;
    public String relatedBrowseId;
    public String lyricsBrowseId;

    public MusicItemInfo convert2MusicItemInfo() {
        MusicItemInfo info = new MusicItemInfo();
        info.title = trackName;
        info.track = trackName;
        info.ytVideoId = ytVideoId;
        info.artist = artistName;
        info.albumName = albumName;
        info.poster = artwork;
        info.duration = duration;
        info.mediaType = mediaType;
        info.isPodcast = isPodcast;
        info.thirdArtistId = artistBrowseId;
        info.thirdAlbumId = albumBrowseId;
        if (mediaType == 2) {
            info.sourceWebsiteUrl = String.format(ApiUrls.getMusicUrlFormat(), ytVideoId);
        }
        return info;
    }

    public YTMItem convert2YTMItem() {
        YTMItem item = new YTMItem();
        item.id = ytVideoId;
        item.title = trackName;
        item.artwork = artwork;
        item.artistName = artistName;
        item.artistBrowseId = artistBrowseId;
        item.info = artistName;
        item.itemType = mediaType == 0 ? YTMItem.YTMItemType.VIDEO : YTMItem.YTMItemType.SONG;
        return item;
    }

    public AlbumInfo getAlbumInfo() {
        if (TextUtils.isEmpty(albumBrowseId)) {
            return null;
        }
        AlbumInfo info = new AlbumInfo();
        info.thirdAlbumId = albumBrowseId;
        info.name = albumName;
        info.artist = artistName;
        info.artworkUrl = artwork;
        return info;
    }

    public ArtistInfo getArtistInfo() {
        if (TextUtils.isEmpty(artistBrowseId)) {
            return null;
        }
        ArtistInfo info = new ArtistInfo();
        info.thirdArtistId = artistBrowseId;
        info.name = artistName;
        return info;
    }
}
