package com.galvalia.music.base.api;

import android.content.Context;
import android.content.Intent;

import com.galvalia.music.base.lyrics.ui.LyricGuideActivity;
import com.galvalia.music.base.util.IsrcCache;
import com.galvalia.music.charts.api.ChartServiceImpl;
import com.torlabex.whatsapp.sticker.api.IMusicService;
import com.torlabex.whatsapp.sticker.base.Framework;

import chart.ChartConstants;

/**
 * The music module's hooks for the rest of the app. Registering it also registers the charts
 * service under ChartConstants.CHART_SERVICE, where the charts entries look it up.
 */
public class MusicServiceImpl implements IMusicService {

    public MusicServiceImpl() {
        Framework.registerNamed(ChartConstants.CHART_SERVICE, new ChartServiceImpl());
    }

    /**
     * Opens the lyrics guide; once the lyrics are set up it goes on to the lyric settings.
     */
    @Override
    public void onLyricItemClicked() {
        Context context = Framework.getContext();
        Intent intent = new Intent(context, LyricGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reloads which songs are in the library, after items were hidden or shown.
     */
    @Override
    public void refreshCache() {
        IsrcCache.reloadCache();
    }
}
