package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.List;

/** A channel page: its header and one renderer per tab, plus the featured tab's shelves. */
public class YTChannelDetail implements Serializable {
    public YTChannel ytChannel;
    public List<TabRenderer> tabRendererList;
    public List<FeatureCategory> featureCategoryList;

    public enum CDataType {
        FEATURED, VIDEOS, SHORTS, LIVE, PLAYLIST, CHANNEL, UNKNOWN
    }

    /** One tab: its title and the browse request (browseId plus params) for its content. */
    public static class TabRenderer implements Serializable {
        public String title;
        public String browseId;
        public String params;
        public String url;

        public CDataType getDataType() {
            String path = url == null ? "" : url;
            if (path.endsWith("/featured")) {
                return CDataType.FEATURED;
            } else if (path.endsWith("/videos")) {
                return CDataType.VIDEOS;
            } else if (path.endsWith("/shorts")) {
                return CDataType.SHORTS;
            } else if (path.endsWith("/streams")) {
                return CDataType.LIVE;
            } else if (path.endsWith("/playlists")) {
                return CDataType.PLAYLIST;
            } else if (path.endsWith("/channels")) {
                return CDataType.CHANNEL;
            }
            return CDataType.UNKNOWN;
        }
    }

    /** One shelf of the featured tab: videos or playlists. */
    public static class FeatureCategory implements Serializable {
        public String title;
        public List<YTItem> ytItemList;
        public List<YTPlaylist> ytPlaylistList;
        /** The channel's featured video (channelVideoPlayerRenderer) rather than a shelf. */
        public boolean isFeatureVideos;
    }
}
