package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.List;

/** A named group of podcast shows on the podcasts home. */
public class YTMPodcastChanelGroup implements Serializable {
    public String groupName;
    public List<YTMPodcastChannel> items;
    public YTMoreAction moreAction;
}
