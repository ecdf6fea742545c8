package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/** A podcast show page: header and one group per shelf. */
public class YTMPodcast implements Serializable {
    public String browseId;
    public String name;
    public String artwork;
    public String subscribeCount;
    public boolean isSubscribed;
    public List<YTMPodcastDataGroup> dataGroups;

    public String getSubscribeCount() {
        return TextUtils.isEmpty(subscribeCount) ? "" : subscribeCount;
    }
}
