/*
 * Viral track chart: it gives AbsTrackChartEntity the chart name viral, the category track, and a
 * localized title read from ChartStringIds on each call.
 */
package com.galvalia.music.charts.entity;

import com.torlabex.whatsapp.sticker.base.Framework;

import chartstrings.ChartStringIds;

class ViralTrackChartEntity extends AbsTrackChartEntity {
    @Override
    protected String getChartName() {
        return "viral";
    }

    @Override
    protected String getCategory() {
        return "track";
    }

    @Override
    public String getTitle() {
        return Framework.getContext().getString(ChartStringIds.viralTrackChartTitle);
    }
}
