package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.Serializable;

import api.ApiUrls;

/** One podcast episode. */
public class YTMPItem implements Serializable {
    public String ytVideoId;
    public String title;
    public String info;
    public String artwork;
    public String description;
    public String duration;
    public YTMPodcastChannel ytmPodcastChannel;

    public String getDescription() {
        return TextUtils.isEmpty(description) ? "" : description;
    }

    public MusicItemInfo convert2MusicItemInfo() {
        MusicItemInfo musicItemInfo = new MusicItemInfo();
        musicItemInfo.title = title;
        musicItemInfo.track = title;
        musicItemInfo.ytVideoId = ytVideoId;
        musicItemInfo.sourceWebsiteUrl = String.format(ApiUrls.getMusicUrlFormat(), ytVideoId);
        musicItemInfo.poster = artwork;
        musicItemInfo.duration = duration;
        musicItemInfo.isPodcast = true;
        musicItemInfo.mediaType = 2;
        if (ytmPodcastChannel != null) {
            musicItemInfo.artist = ytmPodcastChannel.getPodcastName();
            musicItemInfo.thirdAlbumId = ytmPodcastChannel.browseId;
        }
        return musicItemInfo;
    }
}
