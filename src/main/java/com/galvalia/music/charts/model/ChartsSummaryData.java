package com.galvalia.music.charts.model;

import java.util.List;

/**
 * The charts home of a region: one summary per chart and when the charts were updated.
 */
public class ChartsSummaryData {
    public List<ChartsSummaryItem> items;
    public String updateTime;
}
