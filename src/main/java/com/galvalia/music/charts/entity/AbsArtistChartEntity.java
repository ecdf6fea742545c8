/*
 * Shared base for the artist charts. It supplies the Gson types for artist data and summaries and
 * fixes the category to artist. After each successful load it passes appleArtistId and
 * spotifyArtistId pairs to LocalRecognizer on a background task.
 */
package com.galvalia.music.charts.entity;

import android.text.TextUtils;

import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.ChartsSummaryItem;
import com.galvalia.music.charts.model.TArtistChartInfo;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.reflect.TypeToken;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.lang.reflect.Type;
import java.util.List;

import recognition.LocalRecognizer;

abstract class AbsArtistChartEntity extends BaseChartEntity {

    @Override
    protected Type getDataType() {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
        // TArtistChartInfo items instead of plain maps.
        return new TypeToken<ChartsDataInfo<TArtistChartInfo>>() {
        }.getType();
    }

    @Override
    protected Type getSummaryType() {
        return new TypeToken<ChartsSummaryItem<TArtistChartInfo>>() {
        }.getType();
    }

    @Override
    protected String getCategory() {
        return "artist";
    }

    @Override
    protected void onDataLoaded(ChartsDataInfo chartData) {
        List<TArtistChartInfo> items = chartData.items;
        if (!CollectionUtils.isEmpty(items)) {
            TaskExecutor.execute(() -> {
                mapArtistIds(items);
            });
        }
    }

    private static void mapArtistIds(List<TArtistChartInfo> items) {
        for (TArtistChartInfo info : items) {
            // An item is bound only when both ids are present; an item missing either one is
            // skipped.
            if (!TextUtils.isEmpty(info.spotifyArtistId) && !TextUtils.isEmpty(info.appleArtistId)) {
                LocalRecognizer.bindIds(info.appleArtistId, info.spotifyArtistId);
            }
        }
    }
}
