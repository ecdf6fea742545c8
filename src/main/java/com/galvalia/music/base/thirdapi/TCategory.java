/*
 * Describes a browse category that holds a list of playlists, with type defaulting to "PLAYLIST";
 * the two predicates flag special categories by comparing id against fixed values.
 */
package com.galvalia.music.base.thirdapi;

import androidx.annotation.Keep;

import com.torlabex.download.engine.model.TPlaylistInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import constants.ConfigKeys;

@Keep
public class TCategory implements Serializable {
    public String id;
    public String title;
    public String artworkUrl;

    public String type = "PLAYLIST";
    public List<TPlaylistInfo> contentItemList;

    public boolean isChartItem() {
        return ConfigKeys.CHART_ID.equals(id);
    }

    public boolean isReleaseItem() {
        return "https://api.spotify.com/v1/views/new-releases-page".equals(id);
    }

    /**
     * Leaves out type and contentItemList, so logs show only the identifying fields.
     */
    @Override
    public String toString() {
        return "TCategory{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", artworkUrl='" + artworkUrl + '\'' +
                '}';
    }

    /**
     * Equality and hash use only id, so two categories with the same id but different titles or
     * items count as duplicates in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TCategory tCategory = (TCategory) o;
        return Objects.equals(id, tCategory.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
