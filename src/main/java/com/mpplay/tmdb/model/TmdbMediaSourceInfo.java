package com.mpplay.tmdb.model;

import java.io.Serializable;

/**
 * A place that videos come from (its rows carry video_source_id = id).
 */
public class TmdbMediaSourceInfo implements Serializable {
    public int id;
    public String name;
    public boolean isProtected;
    public boolean isDisabled;
}
