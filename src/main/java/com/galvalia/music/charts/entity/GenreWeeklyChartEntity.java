/*
 * Genre chart whose rows are TTrackChartInfo tracks but whose summary entry holds TGenreCategory
 * values. The chart file is chosen by a genreId argument rather than by a fixed name.
 */
package com.galvalia.music.charts.entity;

import android.os.Bundle;

import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.ChartsSummaryItem;
import com.galvalia.music.charts.model.TGenreCategory;
import com.galvalia.music.charts.model.TTrackChartInfo;
import com.google.gson.reflect.TypeToken;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.lang.reflect.Type;

import chartstrings.ChartStringIds;
import region.RegionConfig;

class GenreWeeklyChartEntity extends BaseChartEntity {
    @Override
    protected Type getDataType() {
        return new TypeToken<ChartsDataInfo<TTrackChartInfo>>() {
        }.getType();
    }

    @Override
    protected Type getSummaryType() {
        return new TypeToken<ChartsSummaryItem<TGenreCategory>>() {
        }.getType();
    }

    @Override
    protected String getChartName() {
        return "genre";
    }

    @Override
    protected String getCategory() {
        return "genre";
    }

    @Override
    protected String buildChartUrl(String region, Bundle data) {
        // The region argument is ignored and the path always holds the default region, so genreId
        // pop gives charts/genre/<default region>/pop.json. A null bundle throws, and a missing
        // genreId puts the text null into the path.
        String genreId = data.getString("genreId");
        return String.format("charts/%s/%s/%s.json", getCategory(), RegionConfig.DEFAULT_REGION.toLowerCase(), genreId);
    }

    @Override
    public String getTitle() {
        return Framework.getContext().getString(ChartStringIds.genreChartTitle);
    }
}
