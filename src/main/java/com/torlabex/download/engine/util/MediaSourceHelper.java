package com.torlabex.download.engine.util;

import android.text.TextUtils;

import com.kk.taurus.playerbase.entity.DataSource;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks what the player plays from an item's parsed formats.
 */
public class MediaSourceHelper {

    /**
     * The resolution music plays in: the audio quality of the settings.
     */
    public static Resolution getMusicResolution() {
        return Resolution.parseResolution(AutoPlaySettings.getAudioQuality() + "kbps");
    }

    /**
     * The format of the resolution; else the highest below it of the same kind (audio or video);
     * else the lowest above it; a page's only format when it has no format of that kind.
     */
    public static MediaFormat findMediaFormat(SourceInfo sourceInfo, Resolution resolution) {
        if (sourceInfo == null) {
            return null;
        }
        boolean audio = resolution != null && resolution.isAudioFormat();
        List<MediaFormat> formats = new ArrayList<>();
        for (MediaFormat f : sourceInfo.getAllMediaFormat()) {
            if (f.isOnlyAudio() == audio) {
                formats.add(f);
            }
        }
        if (formats.isEmpty()) {
            // A file or a plain link has one format of no known kind: it plays in either mode.
            List<MediaFormat> all = sourceInfo.getAllMediaFormat();
            return all.size() == 1 ? all.get(0) : null;
        }
        Collections.sort(formats);
        if (resolution == null || resolution == Resolution.AUTO || resolution == Resolution.UNKNOWN) {
            return formats.get(formats.size() - 1);
        }
        MediaFormat below = null;
        for (MediaFormat f : formats) {
            int value = f.resolution == null ? 0 : f.resolution.getIntValue();
            if (value == resolution.getIntValue()) {
                return f;
            }
            if (value < resolution.getIntValue()) {
                below = f;
            }
        }
        return below != null ? below : formats.get(0);
    }

    /**
     * What the player plays for the item in that resolution: the chosen format, with the best
     * audio format merged in when the video format has no sound of its own (extraInfo
     * "video_only"). Null when the item has no parsed formats.
     */
    public static DataSource createDataSource(MusicItemInfo item, Resolution resolution) {
        SourceInfo sourceInfo = item.sourceInfo != null ? item.sourceInfo : item.getSourceInfo();
        MediaFormat format = findMediaFormat(sourceInfo, resolution);
        if (format == null || TextUtils.isEmpty(format.getDownloadUrl())) {
            return null;
        }
        DataSource dataSource = new DataSource(format.getDownloadUrl());
        dataSource.setTitle(item.getTrack());
        if ("video_only".equals(format.extraInfo)) {
            MediaFormat audio = findMediaFormat(sourceInfo, Resolution.AUDIO_320K);
            if (audio != null && !TextUtils.isEmpty(audio.getDownloadUrl())) {
                dataSource.setVideoTrack(new DataSource.Track(format.getDownloadUrl()));
                dataSource.setAudioTrack(new DataSource.Track(audio.getDownloadUrl()));
            }
        }
        return dataSource;
    }
}
