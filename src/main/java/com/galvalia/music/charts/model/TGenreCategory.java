package com.galvalia.music.charts.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A genre of the genre chart; its songs are the chart charts/genre/&lt;region&gt;/&lt;genreId&gt;.json.
 */
@Keep
public class TGenreCategory implements Serializable {
    public String genreId;
    public String name;
    public String artworkUrl;
    // The region whose genre list this category came from.
    public String local;

    public String getTitle() {
        return name;
    }
}
