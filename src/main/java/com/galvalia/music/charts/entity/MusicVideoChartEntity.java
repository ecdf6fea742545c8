/*
 * Music video chart: TTrackChartInfo data and summaries, with both category and chart name set to
 * music_videos, so BaseChartEntity requests charts/music_videos/<region>/music_videos.json and
 * keeps the no-op onDataLoaded.
 */
package com.galvalia.music.charts.entity;

import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.ChartsSummaryItem;
import com.galvalia.music.charts.model.TTrackChartInfo;
import com.google.gson.reflect.TypeToken;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.lang.reflect.Type;

import chartstrings.ChartStringIds;

class MusicVideoChartEntity extends BaseChartEntity {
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

    @Override
    protected String getChartName() {
        return "music_videos";
    }

    @Override
    protected String getCategory() {
        return "music_videos";
    }

    @Override
    public String getTitle() {
        // The localized title is read through Framework's context on each call.
        return Framework.getContext().getString(ChartStringIds.musicVideoChartTitle);
    }
}
