package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import api.ApiUrls;
import app.adlist.ListItem;

/** One video of the streaming site: a search row, a related video or a channel upload. */
public class YTItem implements Serializable, ListItem {
    public String videoId;
    public String title;
    public String description;
    /** "m:ss" or "h:mm:ss" as the site shows it. */
    public String duration;
    public String viewCount;
    public String publishDate;
    public String artwork;
    public YTChannel channel;
    public boolean isLive;
    public boolean isLiving;
    public boolean isShorts;
    public boolean isMusicVideo;
    public boolean isFromArtistChannel;

    public static YTItem parseFrom(MusicItemInfo info) {
        YTItem item = new YTItem();
        item.videoId = info.ytVideoId;
        item.title = info.title;
        item.duration = info.duration;
        item.artwork = info.poster;
        item.isMusicVideo = info.isMusicVideo;
        item.channel = new YTChannel();
        item.channel.title = info.artist;
        return item;
    }

    public MusicItemInfo convert2MusicItemInfo() {
        return convert2MusicItemInfo(isMusicVideo);
    }

    public MusicItemInfo convert2MusicItemInfo(boolean isMusic) {
        MusicItemInfo info = new MusicItemInfo();
        info.title = title;
        info.ytVideoId = videoId;
        info.sourceWebsiteUrl = getTargetUrl();
        info.duration = duration;
        info.durationOfMs = getDurationInMilliseconds();
        info.poster = TextUtils.isEmpty(artwork) ? String.format(ApiUrls.getThumbnailUrlFormat(), videoId) : artwork;
        info.artist = channel == null ? "" : channel.title;
        info.isMusicVideo = isMusic;
        info.mediaType = isMusic ? 2 : 0;
        return info;
    }

    public YTReelAnchor convert2ReelAnchor() {
        YTReelAnchor anchor = new YTReelAnchor();
        anchor.videoId = videoId;
        anchor.title = title;
        anchor.artwork = artwork;
        anchor.viewCount = viewCount;
        return anchor;
    }

    public String getTargetUrl() {
        return String.format(isShorts ? ApiUrls.getShortsUrlFormat() : ApiUrls.getVideoUrlFormat(), videoId);
    }

    /** The count of the site's views text ("120,431 views" gives "120,431"); callers add the word. */
    public String getViewCount() {
        return TextUtils.isEmpty(viewCount) ? "" : viewCount.trim().split("\\s+")[0];
    }

    /** Parses duration ("1:02:03", "4:05"); 0 when there is none. */
    public int getDurationInMilliseconds() {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        int seconds = 0;
        try {
            for (String part : duration.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }

    public String createInfoText() {
        List<String> parts = new ArrayList<>();
        if (channel != null && !TextUtils.isEmpty(channel.title)) {
            parts.add(channel.title);
        }
        if (!TextUtils.isEmpty(viewCount)) {
            parts.add(viewCount);
        }
        if (!TextUtils.isEmpty(publishDate)) {
            parts.add(publishDate);
        }
        return TextUtils.join(" · ", parts);
    }

    /** Two items are the same video when their ids are equal. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof YTItem && TextUtils.equals(videoId, ((YTItem) obj).videoId);
    }

    @Override
    public int hashCode() {
        return videoId == null ? 0 : videoId.hashCode();
    }
}
