/*
 * Contract for a chart source: a display title, parsing of its summary entry, and loading its data
 * for a region plus optional arguments.
 */
package com.galvalia.music.charts.entity;

import android.os.Bundle;

import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.ChartsSummaryItem;

public interface ChartEntity {
    String getTitle();

    ChartsSummaryItem parseSummaryItem(String json);

    ChartsDataInfo loadChartData(String region, Bundle data);
}
