/*
 * Shows a subtitle dialog built from the track's getTrack() value and the given subtitles. A null
 * or empty subtitle list returns at once, so no dialog opens without subtitles.
 */
package com.galvalia.app.youtube.music.api;

import subtitle.SubtitleDialog;

import android.content.Context;

import com.galvalia.app.youtube.api.model.YTSubtitle;
import com.galvalia.music.base.api.IYTMusicService;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.List;

public class YTMusicServiceImpl implements IYTMusicService {
    @Override
    public void showSummary(Context context, MusicItemInfo track, List<YTSubtitle> subtitles) {
        if (CollectionUtils.isEmpty(subtitles)) {
            return;
        }

        SubtitleDialog dialog = new SubtitleDialog(context, track.getTrack(), subtitles);
        dialog.show();
    }
}
