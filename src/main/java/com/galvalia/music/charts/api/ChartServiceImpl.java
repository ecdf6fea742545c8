/*
 * Implements IChartService over the charts module: it maps the default-region artist chart into
 * ArtistInfo records, opens ChartsActivity, and shows FakeChartDialog.
 */
package com.galvalia.music.charts.api;

import chartdialog.FakeChartDialog;

import android.content.Context;
import android.content.Intent;

import com.galvalia.music.base.api.IChartService;
import com.galvalia.music.charts.entity.ChartEntity;
import com.galvalia.music.charts.entity.ChartEntityFactory;
import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.TArtistChartInfo;
import com.galvalia.music.charts.ui.ChartsActivity;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;

import java.util.ArrayList;
import java.util.List;

import region.RegionConfig;

public class ChartServiceImpl implements IChartService {
    @Override
    public List<ArtistInfo> getWeeklyArtistList(Context context) {
        ChartEntity entity = ChartEntityFactory.create("artist");
        // Blocks the calling thread on a network request of up to ten seconds. It always asks for
        // the default region, so the device region plays no part.
        ChartsDataInfo<TArtistChartInfo> chartData = entity.loadChartData(RegionConfig.DEFAULT_REGION, null);
        List<ArtistInfo> result = new ArrayList<>();
        // loadChartData never returns null, but its fallback ChartsDataInfo may carry no items,
        // and then an empty list is returned.
        if (!CollectionUtils.isEmpty(chartData.items)) {
            for (TArtistChartInfo info : chartData.items) {
                ArtistInfo artistInfo = new ArtistInfo();
                // Only spotifyArtistId, the name and the artwork URL are copied, and
                // spotifyArtistId becomes thirdArtistId.
                artistInfo.thirdArtistId = info.spotifyArtistId;
                artistInfo.name = info.artistName;
                artistInfo.avatarUrl = info.artworkUrl;
                result.add(artistInfo);
            }
        }

        return result;
    }

    @Override
    public void jumpChartsMainActivity(Context context) {
        Intent intent = new Intent(context, ChartsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void showChartsFakeDialog(Context activity) {
        new FakeChartDialog(activity).show();
    }
}
