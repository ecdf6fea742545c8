package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import com.torlabex.download.engine.db.PlayListInfo;

import java.io.Serializable;

/** A podcast's episode list (a playlist page), with the show it belongs to. */
public class YTMPodcastChannel implements Serializable {
    public String browseId;
    public String title;
    public String artwork;
    public String description;
    public YTMPodcast ytmPodcast;

    public static YTMPodcastChannel parseFrom(PlayListInfo info) {
        YTMPodcastChannel channel = new YTMPodcastChannel();
        channel.browseId = info.thirdPlaylistId;
        channel.title = info.name;
        channel.artwork = info.artworkUrl;
        channel.description = info.description;
        return channel;
    }

    public PlayListInfo convert2PlaylistInfo() {
        PlayListInfo info = new PlayListInfo();
        info.thirdPlaylistId = browseId;
        info.name = title;
        info.artworkUrl = artwork;
        info.description = description;
        info.sourceType = 4;
        return info;
    }

    public String getDescription() {
        return TextUtils.isEmpty(description) ? "" : description;
    }

    public String getPodcastName() {
        return ytmPodcast == null ? title : ytmPodcast.name;
    }
}
