package com.torlabex.download.engine.parse.ins.model;

import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;

import config.InstagramUrlConfig;

import java.io.Serializable;
import java.util.List;

/** One media item of the site's API (post, story, reel or IGTV video); media_type 8 is an album. */
public class Item implements Serializable {
    public String id;
    public String code;
    public int media_type;
    public long taken_at;
    public User user;
    public Caption caption;
    public long like_count;
    public long comment_count;
    public long viewer_count;
    public long view_count;
    public int original_width;
    public int original_height;
    public Image_versions2 image_versions2;
    public List<Hd_profile_pic_versions> video_versions;
    public List<Item> carousel_media;

    public static class Caption implements Serializable {
        public String text;
    }

    public static class Image_versions2 implements Serializable {
        public List<Hd_profile_pic_versions> candidates;
    }

    public InsItemWrapper wrapper() {
        InsItemWrapper wrapper = new InsItemWrapper();
        wrapper.owner = user;
        wrapper.content = caption == null ? null : caption.text;
        wrapper.publishTime = taken_at;
        wrapper.likeCount = like_count;
        wrapper.commentCount = comment_count;
        wrapper.viewerCount = viewer_count > 0 ? viewer_count : view_count;
        wrapper.sourceWebsiteUrl = code == null ? InstagramUrlConfig.getSourceUrl()
                : InstagramUrlConfig.getSourceUrl() + "p/" + code + "/";
        if (carousel_media != null && !carousel_media.isEmpty()) {
            for (Item child : carousel_media) {
                wrapper.addMediaItem(child.toMediaItem());
            }
        } else {
            wrapper.addMediaItem(toMediaItem());
        }
        return wrapper;
    }

    SourceInfo.MediaItem toMediaItem() {
        SourceInfo.MediaItem mediaItem = new SourceInfo.MediaItem();
        String poster = null;
        if (image_versions2 != null && image_versions2.candidates != null && !image_versions2.candidates.isEmpty()) {
            poster = image_versions2.candidates.get(0).getUrl();
        }
        mediaItem.posterUrl = poster;
        mediaItem.smallPosterUrl = poster;
        if (video_versions != null && !video_versions.isEmpty()) {
            for (Hd_profile_pic_versions v : video_versions) {
                mediaItem.addMediaFormat(format(0, v));
            }
        } else if (image_versions2 != null && image_versions2.candidates != null) {
            for (Hd_profile_pic_versions c : image_versions2.candidates) {
                mediaItem.addMediaFormat(format(1, c));
            }
        }
        if (original_width > 0 && original_height > 0) {
            mediaItem.radio = original_width / (float) original_height;
        }
        return mediaItem;
    }

    private static MediaFormat format(int type, Hd_profile_pic_versions v) {
        MediaFormat format = new MediaFormat(type, v.getUrl());
        format.resolution = Resolution.parseResolution(v.getHeight());
        format.ext = type == 0 ? "mp4" : "jpg";
        return format;
    }

    static java.util.ArrayList<InsItemWrapper> wrap(List<Item> items) {
        java.util.ArrayList<InsItemWrapper> list = new java.util.ArrayList<>();
        if (items != null) {
            for (Item item : items) {
                list.add(item.wrapper());
            }
        }
        return list;
    }
}
