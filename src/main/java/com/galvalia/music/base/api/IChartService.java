package com.galvalia.music.base.api;

import android.content.Context;

import com.torlabex.download.engine.db.ArtistInfo;

import java.util.List;

/**
 * The charts feature as a Framework service.
 */
public interface IChartService {
    List<ArtistInfo> getWeeklyArtistList(Context context);

    void jumpChartsMainActivity(Context context);

    void showChartsFakeDialog(Context activity);
}
