/*
 * Artist chart that keeps AbsArtistChartEntity's artist category and names the chart artist, so
 * the request path is charts/artist/<region>/artist.json.
 */
package com.galvalia.music.charts.entity;

import com.torlabex.whatsapp.sticker.base.Framework;

import chartstrings.ChartStringIds;

class ArtistChartEntity extends AbsArtistChartEntity {
    @Override
    protected String getChartName() {
        return "artist";
    }

    @Override
    public String getTitle() {
        return Framework.getContext().getString(ChartStringIds.artistChartTitle);
    }
}
