/*
 * A serializable record of a finished download that converts to and from DownloadItem.
 * parseFromDownloadItem copies the display fields, stores the media format as Gson JSON, and takes
 * track, artist and album from the item's extra data. convertDownloadItem rebuilds an item with
 * full progress and parses the JSON back. Equality and hashing depend only on the local file path.
 */
package com.torlabex.download.engine.db;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.util.UrlValidator;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class DownloadProviderInfo implements Serializable {

    public String ytVideoId;
    public String title;
    public String sourceWebsiteUrl;
    public String localFilePath;
    public long createTimestamp;
    public String posterUrl;
    public int duration;
    public int mediaType;
    public String downloadMediaFormat;

    public String track;
    public String artist;
    public String album;

    /**
     * The YouTube id is filled in only for YouTube source URLs. createTimestamp is the time of
     * this call, not a value taken from the item.
     */
    public static DownloadProviderInfo parseFromDownloadItem(DownloadItem downloadItem) {
        DownloadProviderInfo info = new DownloadProviderInfo();
        info.sourceWebsiteUrl = downloadItem.sourceWebSite;
        info.title = downloadItem.title;
        if (UrlValidator.isYoutubeUrl(info.sourceWebsiteUrl)) {
            info.ytVideoId = UrlValidator.extractSourceId(downloadItem.sourceWebSite);
        }
        info.localFilePath = downloadItem.getDownloadedFilePath();
        info.duration = downloadItem.duration;
        info.posterUrl = downloadItem.posterUrl;
        info.createTimestamp = System.currentTimeMillis();
        if (downloadItem.downloadMediaFormat != null) {
            try {
                // This clears extraInfo on the caller's item itself, so it is left out of the
                // JSON. Any serialization error is swallowed and leaves the field null.
                downloadItem.downloadMediaFormat.extraInfo = null;
                info.downloadMediaFormat = new Gson().toJson(downloadItem.downloadMediaFormat);
            } catch (Exception e) {

            }
        }
        // Values are cast to String, so a non-String value under these keys throws
        // ClassCastException. A missing key leaves the field null.
        if (downloadItem.mExtraData != null) {
            String track = (String) downloadItem.mExtraData.get("track");
            if (TextUtils.isEmpty(info.track)) {
                info.track = track;
            }
            String artist = (String) downloadItem.mExtraData.get("artist");
            if (TextUtils.isEmpty(info.artist)) {
                info.artist = artist;
            }
            String album = (String) downloadItem.mExtraData.get("album");
            if (TextUtils.isEmpty(info.album)) {
                info.album = album;
            }
        }
        return info;
    }

    /**
     * The rebuilt item gets progress 100 and the stored timestamp as its create time.
     */
    public DownloadItem convertDownloadItem() {
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.videoId = ytVideoId;
        downloadItem.title = title;
        downloadItem.sourceWebSite = sourceWebsiteUrl;
        downloadItem.downloadProgress = 100;
        downloadItem.downloadStatus = 3;
        downloadItem.posterUrl = posterUrl;
        downloadItem.duration = duration;
        downloadItem.createTime = createTimestamp;
        // An empty string or unparsable JSON leaves the media format unset, because parse errors
        // are swallowed.
        if (!TextUtils.isEmpty(downloadMediaFormat)) {
            try {
                downloadItem.downloadMediaFormat = new Gson().fromJson(downloadMediaFormat, MediaFormat.class);
            } catch (Exception e) {

            }
        }
        // Only non-empty values are put, and this relies on a new DownloadItem having a non-null
        // mExtraData.
        if (!TextUtils.isEmpty(track)) {
            downloadItem.mExtraData.put("track", track);
        }
        if (!TextUtils.isEmpty(artist)) {
            downloadItem.mExtraData.put("artist", artist);
        }
        if (!TextUtils.isEmpty(album)) {
            downloadItem.mExtraData.put("album", album);
        }

        return downloadItem;
    }

    /**
     * Two records for the same local file are equal even if their titles or metadata differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadProviderInfo that = (DownloadProviderInfo) o;
        return Objects.equals(localFilePath, that.localFilePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localFilePath);
    }

    @Override
    public String toString() {
        return "DownloadProviderInfo{" +
                "title='" + title + '\'' +
                ", track='" + track + '\'' +
                ", artist='" + artist + '\'' +
                '}';
    }
}
