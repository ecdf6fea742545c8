package com.galvalia.music.charts.entity;

import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.ChartsSummaryItem;
import com.galvalia.music.charts.model.TTrackChartInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Shared base for track charts: both the chart data and the summary hold track entries.
 */
abstract class AbsTrackChartEntity extends BaseChartEntity {
    @Override
    protected Type getDataType() {
        return new TypeToken<ChartsDataInfo<TTrackChartInfo>>() {
        }.getType();
    }

    @Override
    protected Type getSummaryType() {
        return new TypeToken<ChartsSummaryItem<TTrackChartInfo>>() {
        }.getType();
    }
}
