package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.Serializable;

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
        // the music site's address marks the episode as the music player's (MusicItemInfo.isMusic)
        musicItemInfo.sourceWebsiteUrl = "https://music.youtube.com/watch?v=" + ytVideoId;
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
