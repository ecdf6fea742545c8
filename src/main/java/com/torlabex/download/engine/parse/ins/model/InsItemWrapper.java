package com.torlabex.download.engine.parse.ins.model;

import com.torlabex.download.engine.model.SourceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One post or story of the photo site as the screens and the parsers use it: its media, owner,
 * caption and counters.
 */
public class InsItemWrapper implements Serializable {
    public List<SourceInfo.MediaItem> mediaItemList = new ArrayList<>();
    public User owner;
    public String content;
    public String sourceWebsiteUrl;
    public long publishTime;
    public long viewerCount;
    public long likeCount;
    public long commentCount;

    public void addMediaItem(SourceInfo.MediaItem item) {
        mediaItemList.add(item);
    }

    /** A post counts as a video when its first media item is one. */
    public boolean isVideo() {
        return !mediaItemList.isEmpty() && mediaItemList.get(0).isVideo();
    }

    public SourceInfo convert2SourceInfo() {
        SourceInfo sourceInfo = new SourceInfo(sourceWebsiteUrl);
        sourceInfo.mediaItemList = mediaItemList;
        sourceInfo.description = content;
        if (owner != null) {
            sourceInfo.title = owner.getUsername();
        }
        return sourceInfo;
    }
}
