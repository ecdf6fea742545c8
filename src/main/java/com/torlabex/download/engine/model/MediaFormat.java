package com.torlabex.download.engine.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * One downloadable or playable format of a source. mediaType: 0 video, 1 image, 2 audio.
 * Formats order by resolution, then by file size.
 */
@Keep
public class MediaFormat implements Serializable, Comparable<MediaFormat> {
    public int mediaType;
    public String url;
    public String formatId;
    public String ext;
    public long fileSize;
    public String localFilePath;
    public String extraInfo;
    public Resolution resolution = Resolution.UNKNOWN;

    public MediaFormat() {
    }

    public MediaFormat(int mediaType, String url) {
        this.mediaType = mediaType;
        this.url = url;
    }

    public String getDownloadUrl() {
        return url;
    }

    public boolean isOnlyAudio() {
        return mediaType == 2 || (resolution != null && resolution.isAudioFormat());
    }

    public boolean isVideo() {
        return mediaType == 0;
    }

    public void updateFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int compareTo(MediaFormat o) {
        int r1 = resolution == null ? 0 : resolution.getIntValue();
        int r2 = o.resolution == null ? 0 : o.resolution.getIntValue();
        if (r1 != r2) {
            return Integer.compare(r1, r2);
        }
        return Long.compare(fileSize, o.fileSize);
    }
}
