package com.mpplay.tmdb.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A movie or TV show that local videos were matched to.
 */
public class TmdbMediaItemInfo implements Serializable {
    public long id;
    public String name;
    public String originalName;
    public String mediaType;
    public String releaseDate;
    public String posterPath;
    public String backdropPath;

    public boolean isTV() {
        return "tv".equals(mediaType);
    }

    /** The year of the release date ("2019-05-01" gives "2019"), or "" without one. */
    public String getYear() {
        return TextUtils.isEmpty(releaseDate) || releaseDate.length() < 4 ? "" : releaseDate.substring(0, 4);
    }
}
