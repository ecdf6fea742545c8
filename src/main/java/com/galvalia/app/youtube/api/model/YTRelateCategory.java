package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/** One shelf of a song's related tab. categoryType: 1 song, 2 playlist, 3 album, 4 artist, 5 description. */
public class YTRelateCategory implements Serializable {
    public int categoryType;
    public String title;
    public List<YTMItem> items;
    private HashMap<String, String> extras;

    public void putExtra(String key, String value) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }

    public String getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }
}
