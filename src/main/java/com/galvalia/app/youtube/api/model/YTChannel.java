package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A channel of the streaming site, opened by channelId (a browseId). */
public class YTChannel implements Serializable {
    public String channelId;
    public String title;
    public String avatar;
    public String header;
    public String description;
    public String canonicalBaseUrl;
    public String subCount;
    public String videoCount;
    public boolean subscribed;
    public boolean hasNewContent;

    /** The channel's about page. */
    public static class About implements Serializable {
        public String description;
        public String joinedDate;
        public String country;
        public String viewsCount;
        public List<Link> links;
    }

    public static class Link implements Serializable {
        public String name;
        public String url;
        public String icon;
    }

    /** Takes each field that the loaded channel has over this one's. */
    public void fillInfo(YTChannel loaded) {
        if (loaded == null) {
            return;
        }
        if (!TextUtils.isEmpty(loaded.title)) {
            title = loaded.title;
        }
        if (!TextUtils.isEmpty(loaded.avatar)) {
            avatar = loaded.avatar;
        }
        if (!TextUtils.isEmpty(loaded.header)) {
            header = loaded.header;
        }
        if (!TextUtils.isEmpty(loaded.description)) {
            description = loaded.description;
        }
        if (!TextUtils.isEmpty(loaded.canonicalBaseUrl)) {
            canonicalBaseUrl = loaded.canonicalBaseUrl;
        }
        if (!TextUtils.isEmpty(loaded.subCount)) {
            subCount = loaded.subCount;
        }
        if (!TextUtils.isEmpty(loaded.videoCount)) {
            videoCount = loaded.videoCount;
        }
        subscribed = loaded.subscribed;
    }

    public String getCanonicalBaseUrl() {
        return TextUtils.isEmpty(canonicalBaseUrl) ? "/channel/" + channelId : canonicalBaseUrl;
    }

    public String getDescription() {
        return TextUtils.isEmpty(description) ? "" : description;
    }

    public String getSubCount() {
        return subCount;
    }

    public String createInfoText() {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(subCount)) {
            parts.add(subCount);
        }
        if (!TextUtils.isEmpty(videoCount)) {
            parts.add(videoCount);
        }
        return TextUtils.join(" · ", parts);
    }
}
