package com.galvalia.music.base.api;

import android.content.Context;

import com.dalmelia.library.base.service.ILocalService;
import com.galvalia.app.youtube.api.model.YTSubtitle;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.List;

/**
 * The streaming site's music features as a Framework service (a named ILocalService, as
 * VideoPlayControlView reads it).
 */
public interface IYTMusicService extends ILocalService {
    void showSummary(Context context, MusicItemInfo track, List<YTSubtitle> subtitles);
}
