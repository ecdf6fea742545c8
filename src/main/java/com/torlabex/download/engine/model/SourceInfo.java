package com.torlabex.download.engine.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torlabex.download.engine.util.UrlValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a parser found on a page: its title and description, and one MediaItem per picture or
 * video, each with the formats it can be had in.
 */
@Keep
public class SourceInfo extends BaseSourceInfo implements Serializable {
    public String title;
    public String description;
    public String videoId;
    public String posterUrl;
    public String artist;
    public String track;
    public String album;
    public int duration;
    public boolean hasShowSelectWindow;
    public List<MediaItem> mediaItemList = new ArrayList<>();

    public SourceInfo() {
    }

    public SourceInfo(String sourceWebsiteUrl) {
        this.sourceWebsiteUrl = sourceWebsiteUrl;
    }

    public String getTitle() {
        return TextUtils.isEmpty(title) ? description : title;
    }

    public String getArtist() {
        return artist;
    }

    public String getTrack() {
        return TextUtils.isEmpty(track) ? getTitle() : track;
    }

    public String getAlbum() {
        return album;
    }

    public String getVideoId() {
        if (TextUtils.isEmpty(videoId) && UrlValidator.isYoutubeUrl(sourceWebsiteUrl)) {
            return UrlValidator.extractSourceId(sourceWebsiteUrl);
        }
        return videoId;
    }

    public String getPosterUrl() {
        if (!TextUtils.isEmpty(posterUrl)) {
            return posterUrl;
        }
        return isNoMedia() ? null : mediaItemList.get(0).getPosterUrl();
    }

    public boolean isNoMedia() {
        return mediaItemList == null || mediaItemList.isEmpty();
    }

    public boolean isYoutubeSite() {
        return UrlValidator.isYoutubeUrl(sourceWebsiteUrl);
    }

    public List<MediaFormat> getAllMediaFormat() {
        List<MediaFormat> ret = new ArrayList<>();
        if (mediaItemList != null) {
            for (MediaItem item : mediaItemList) {
                ret.addAll(item.allTypeMediaList);
            }
        }
        return ret;
    }

    public boolean isOnlyAudio() {
        List<MediaFormat> formats = getAllMediaFormat();
        for (MediaFormat f : formats) {
            if (!f.isOnlyAudio()) {
                return false;
            }
        }
        return !formats.isEmpty();
    }

    public Resolution getMaxResolution() {
        List<MediaFormat> formats = getAllMediaFormat();
        return formats.isEmpty() ? Resolution.UNKNOWN : Collections.max(formats).resolution;
    }

    public int getMediaSize() {
        return mediaItemList.size();
    }

    public int getDefaultDuration() {
        if (duration > 0 || isNoMedia()) {
            return duration;
        }
        return mediaItemList.get(0).duration;
    }

    /**
     * Width over height of the first item; 1 when unknown.
     */
    public float getDefaultRatio() {
        return isNoMedia() ? 1 : mediaItemList.get(0).radio;
    }

    /**
     * One picture or video of a page. type: 0 video, 1 image.
     */
    @Keep
    public static class MediaItem implements Serializable {
        public int type;
        public String posterUrl;
        public String smallPosterUrl;
        public int duration;
        public float radio = 1;
        public List<MediaFormat> allTypeMediaList = new ArrayList<>();

        public MediaItem() {
        }

        public MediaItem(int type, String url) {
            this.type = type;
            addMediaFormat(new MediaFormat(type, url));
            if (type == 1) {
                posterUrl = url;
            }
        }

        public void addMediaFormat(MediaFormat format) {
            allTypeMediaList.add(format);
            if (format.mediaType == 0) {
                type = 0;
            } else if (format.mediaType == 1 && allTypeMediaList.size() == 1) {
                type = 1;
            }
        }

        public boolean isVideo() {
            return type == 0;
        }

        public String getPosterUrl() {
            if (!TextUtils.isEmpty(posterUrl)) {
                return posterUrl;
            }
            return isVideo() ? smallPosterUrl : getPlayUrl();
        }

        /**
         * The URL of the best format: the highest resolution.
         */
        public String getPlayUrl() {
            return allTypeMediaList.isEmpty() ? null : Collections.max(allTypeMediaList).getDownloadUrl();
        }
    }
}
