package com.galvalia.music.charts.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * The top entries of one chart on the charts home, with the chart's type (daily, weekly, viral,
 * artist, artist_daily, genre, album, music_videos).
 */
@Keep
public class ChartsSummaryItem<T> implements Serializable {
    public String chartType;
    public List<T> items;
}
