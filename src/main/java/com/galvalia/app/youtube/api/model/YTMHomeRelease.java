package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.List;

/** New albums and new music videos of the music home. */
public class YTMHomeRelease implements Serializable {
    public List<YTMPlaylist> albumList;
    public List<YTMItem> videoList;
}
