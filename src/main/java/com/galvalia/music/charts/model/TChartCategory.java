package com.galvalia.music.charts.model;

import androidx.annotation.Keep;

import com.galvalia.music.charts.entity.ChartEntityFactory;

import java.io.Serializable;

/**
 * Which chart a screen shows: its type and region, with the region's image.
 */
@Keep
public class TChartCategory implements Serializable {
    public String local;
    public String chartType;
    public String artworkUrl;
    public boolean isMusicVideo;

    public String getTitle() {
        return ChartEntityFactory.create(chartType).getTitle();
    }
}
