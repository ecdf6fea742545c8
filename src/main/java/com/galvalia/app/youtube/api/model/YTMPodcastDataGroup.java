package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.List;

/** One shelf of a podcast page: episodes (ITEM) or shows (CHANNEL). */
public class YTMPodcastDataGroup<T> implements Serializable {
    public String groupName;
    public PodcastType podcastType;
    public List<T> items;
    public YTMoreAction moreAction;

    public enum PodcastType {
        ITEM, CHANNEL
    }
}
