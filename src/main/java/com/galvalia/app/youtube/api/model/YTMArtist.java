package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import com.torlabex.download.engine.db.ArtistInfo;

import java.io.Serializable;
import java.util.List;

/** A YouTube Music artist page: header, buttons and one category per shelf. */
public class YTMArtist implements Serializable {
    public String browseId;
    public String name;
    public String avatar;
    public String description;
    public String viewCount;
    public String subscribeCount;
    public YTMItem.YTMItemAction radioAction;
    public YTMItem.YTMItemAction shuffleAction;
    public List<ACategory> categoryList;

    /** One shelf of the artist page; moreAction opens its "see all" page. */
    public static class ACategory implements Serializable {
        public String title;
        public YTMItem.YTMItemType itemType;
        public String artistName;
        public List<YTMItem> itemList;
        public YTMoreAction moreAction;

        public boolean hasMore() {
            return moreAction != null;
        }
    }

    public String getDescription() {
        return TextUtils.isEmpty(description) ? "" : description;
    }

    public String getViewCount() {
        return TextUtils.isEmpty(viewCount) ? "" : viewCount;
    }

    public String getSubscribeCount() {
        return TextUtils.isEmpty(subscribeCount) ? "" : subscribeCount;
    }

    public ArtistInfo convert2ArtistInfo() {
        ArtistInfo info = new ArtistInfo();
        info.thirdArtistId = browseId;
        info.name = name;
        info.avatarUrl = avatar;
        info.description = description;
        return info;
    }
}
