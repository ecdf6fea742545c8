package com.torlabex.download.engine.model;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

/**
 * One download: the page it comes from, the format chosen and its progress.
 * downloadStatus: 0 downloading, 1 resumed after a restart, 2 failed, 3 completed.
 */
@Keep
public class DownloadItem implements Serializable {
    public long id = -1;
    public String title;
    public String sourceWebSite;
    public String videoId;
    public String posterUrl;
    public int duration;
    public long createTime;
    public Resolution resolution;
    public MediaFormat downloadMediaFormat;
    public int downloadStatus;
    public int downloadProgress;
    public HashMap<String, Object> mExtraData = new HashMap<>();

    public DownloadItem() {
    }

    public DownloadItem(String sourceWebSite) {
        this.sourceWebSite = sourceWebSite;
    }

    public DownloadItem(SourceInfo sourceInfo, MediaFormat mediaFormat) {
        this.sourceWebSite = sourceInfo.sourceWebsiteUrl;
        this.title = sourceInfo.getTitle();
        this.videoId = sourceInfo.getVideoId();
        this.posterUrl = sourceInfo.getPosterUrl();
        this.duration = sourceInfo.getDefaultDuration();
        this.downloadMediaFormat = mediaFormat;
        this.resolution = mediaFormat == null ? null : mediaFormat.resolution;
        this.createTime = System.currentTimeMillis();
        this.mExtraData.putAll(sourceInfo.mExtraData);
        appendMusicExtra(sourceInfo.getTrack(), sourceInfo.getArtist(), sourceInfo.getAlbum());
    }

    public String getDownloadUrl() {
        return downloadMediaFormat == null ? null : downloadMediaFormat.getDownloadUrl();
    }

    public String getDownloadedFilePath() {
        return downloadMediaFormat == null ? null : downloadMediaFormat.localFilePath;
    }

    public Resolution getResolution() {
        if (downloadMediaFormat != null && downloadMediaFormat.resolution != null) {
            return downloadMediaFormat.resolution;
        }
        return resolution;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * The format's own extension; otherwise mp3 for audio, jpg for images and mp4 for video.
     */
    public String getExtension() {
        if (downloadMediaFormat != null && !TextUtils.isEmpty(downloadMediaFormat.ext)) {
            return downloadMediaFormat.ext;
        }
        switch (getMediaType()) {
            case 1:
                return "jpg";
            case 2:
                return "mp3";
            default:
                return "mp4";
        }
    }

    /**
     * 0 video, 1 image, 2 audio.
     */
    public int getMediaType() {
        if (downloadMediaFormat == null) {
            return resolution != null && resolution.isAudioFormat() ? 2 : 0;
        }
        return downloadMediaFormat.isOnlyAudio() ? 2 : downloadMediaFormat.mediaType;
    }

    public boolean isVideo() {
        return getMediaType() == 0;
    }

    public long getFileSize() {
        if (downloadMediaFormat == null) {
            return 0;
        }
        if (downloadMediaFormat.fileSize > 0) {
            return downloadMediaFormat.fileSize;
        }
        String path = downloadMediaFormat.localFilePath;
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /**
     * Audio that comes as webm is turned into mp3 after the download.
     */
    public boolean shouldConvertMp3() {
        return getMediaType() == 2 && "webm".equalsIgnoreCase(downloadMediaFormat == null ? null : downloadMediaFormat.ext);
    }

    public boolean isResumed() {
        return downloadStatus == 1;
    }

    public boolean hasDownloaded() {
        String path = getDownloadedFilePath();
        return downloadStatus == 3 && !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Takes the track, artist and album of the library item as the download's tags.
     */
    public void appendMusicExtra(MusicItemInfo item) {
        appendMusicExtra(item.getTrack(), item.getArtist(), item.albumName);
    }

    private void appendMusicExtra(String track, String artist, String album) {
        if (!TextUtils.isEmpty(track)) {
            mExtraData.put("track", track);
        }
        if (!TextUtils.isEmpty(artist)) {
            mExtraData.put("artist", artist);
        }
        if (!TextUtils.isEmpty(album)) {
            mExtraData.put("album", album);
        }
    }

    /**
     * The tags written into the saved file: track (the title when none), artist and album.
     */
    public Bundle getMusicInfo() {
        Bundle bundle = new Bundle();
        Object track = mExtraData.get("track");
        bundle.putString("track", track == null ? title : (String) track);
        bundle.putString("artist", (String) mExtraData.get("artist"));
        bundle.putString("album", (String) mExtraData.get("album"));
        return bundle;
    }

    public SourceInfo convert2SourceInfo() {
        SourceInfo sourceInfo = new SourceInfo(sourceWebSite);
        sourceInfo.title = title;
        sourceInfo.videoId = videoId;
        sourceInfo.posterUrl = posterUrl;
        sourceInfo.duration = duration;
        sourceInfo.mExtraData.putAll(mExtraData);
        if (downloadMediaFormat != null) {
            SourceInfo.MediaItem mediaItem = new SourceInfo.MediaItem();
            mediaItem.posterUrl = posterUrl;
            mediaItem.addMediaFormat(downloadMediaFormat);
            sourceInfo.mediaItemList.add(mediaItem);
        }
        return sourceInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadItem)) {
            return false;
        }
        DownloadItem other = (DownloadItem) o;
        return Objects.equals(sourceWebSite, other.sourceWebSite) && Objects.equals(getDownloadUrl(), other.getDownloadUrl());
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceWebSite, getDownloadUrl());
    }
}
