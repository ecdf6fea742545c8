package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.List;

public class YTMPlaylistGroup implements Serializable {
    public String title;
    public List<YTMPlaylist> items;
}
