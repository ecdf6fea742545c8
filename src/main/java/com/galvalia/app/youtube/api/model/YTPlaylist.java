package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A playlist of the streaming site; browseId is "VL" + playlistId. */
public class YTPlaylist implements Serializable {
    public String playlistId;
    public String browseId;
    public String title;
    public String description;
    public String artwork;
    public String videoCount;
    public String channelName;
    public boolean isAlbum;
    public boolean isSaved;
    public boolean isCreatedMySelf;

    public boolean isLikedPlaylist() {
        return "LL".equals(playlistId);
    }

    public boolean isWatchLaterPlaylist() {
        return "WL".equals(playlistId);
    }

    public String createInfoText() {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(channelName)) {
            parts.add(channelName);
        }
        if (!TextUtils.isEmpty(videoCount)) {
            parts.add(videoCount);
        }
        return TextUtils.join(" · ", parts);
    }
}
