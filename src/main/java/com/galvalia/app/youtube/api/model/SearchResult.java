package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.List;

/** One page of a video search. */
public class SearchResult implements Serializable {
    public List<YTItem> ytItemList;
    public List<YTPlaylist> ytPlaylistList;
    public YTSearchFeatureChannel featureChannel;
    public List<YTSearchGroupFilter> searchGroupFilterList;
}
