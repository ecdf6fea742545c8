/*
 * Describes the album chart: Gson types for TAlbumChartInfo data and summaries, plus the name and
 * category album that BaseChartEntity puts into the request path.
 */
package com.galvalia.music.charts.entity;

import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.ChartsSummaryItem;
import com.galvalia.music.charts.model.TAlbumChartInfo;
import com.google.gson.reflect.TypeToken;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.lang.reflect.Type;

import chartstrings.ChartStringIds;

class AlbumWeeklyChartEntity extends BaseChartEntity {
    @Override
    protected Type getDataType() {
        return new TypeToken<ChartsDataInfo<TAlbumChartInfo>>() {
        }.getType();
    }

    @Override
    protected Type getSummaryType() {
        return new TypeToken<ChartsSummaryItem<TAlbumChartInfo>>() {
        }.getType();
    }

    @Override
    protected String getChartName() {
        return "album";
    }

    @Override
    protected String getCategory() {
        return "album";
    }

    @Override
    public String getTitle() {
        // The localized title is looked up through Framework's context on every call rather than
        // stored.
        return Framework.getContext().getString(ChartStringIds.albumChartTitle);
    }
}
