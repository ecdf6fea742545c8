/*
 * Turns music items into download tasks and opens their source pages. When an item's source is a
 * YouTube short link whose media type does not fit the requested audio or video, buildDownloadItem
 * and openSourcePage both ask the media service for a YouTube id of the wanted kind and swap in a
 * video URL built from it. downloadAll runs the items through ListSorter, builds one task per item
 * with buildDownloadItem, drops items already recorded as downloaded, and enqueues the rest on the
 * DownloadManager singleton.
 */
package com.torlabex.download.engine.util;

import android.content.Context;
import android.text.TextUtils;

import com.torlabex.download.engine.db.DownloadRecordDao;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

import java.util.ArrayList;
import java.util.List;

import api.ApiUrls;
import app.engine.LinuxEnvironment;

public abstract class MusicDownloader {

    // Whether the item's own source already provides the requested media type (video when "video" is true)
    public static boolean isSourceMatched(MusicItemInfo musicItemInfo, boolean video) {
        // Only YouTube short URLs can mismatch, so any other source returns true. For short URLs,
        // an audio request fails when mediaType is 0 and a video request fails when mediaType is
        // 2. Every other combination returns true.
        if (!UrlValidator.isYoutubeShortUrl(musicItemInfo.sourceWebsiteUrl)) return true;
        if (!video && musicItemInfo.mediaType == 0) return false;
        return !video || musicItemInfo.mediaType != 2;
    }

    private static DownloadItem buildDownloadItem(Context context, MusicItemInfo item, Resolution resolution) {
        String sourceUrl = item.sourceWebsiteUrl;

        // The check uses the resolution's own kind, so an audio resolution asks for an
        // audio-fitting source. When the service returns no id, the original URL is kept.
        if (!isSourceMatched(item, !resolution.isAudioFormat())) {
            String ytVideoId = Framework.getMediaService().getYTVideoIdFromSource(item, !resolution.isAudioFormat(), true);
            if (!TextUtils.isEmpty(ytVideoId)) {
                sourceUrl = String.format(ApiUrls.getVideoUrlFormat(), ytVideoId);
                SLogger.d("[MusicDownloadManager] Source not match, source: " + item.ytVideoId + ", target: " + ytVideoId);
            }
        }

        // This runs after any URL swap, so the already-downloaded lookup uses the URL that would
        // really be fetched, together with the resolution. A null return tells downloadAll to skip
        // the item.
        if (!DownloadRecordDao.isNotDownloaded(context, sourceUrl, resolution)) {
            SLogger.d("[MusicDownloadManager] Already downloaded ignore, videoId： " + item.ytVideoId);
            return null;
        }

        DownloadItem downloadItem = new DownloadItem(sourceUrl);
        downloadItem.videoId = item.ytVideoId;
        downloadItem.resolution = resolution;
        downloadItem.title = item.getTrack();
        // Integer division truncates, e.g. 215,900 ms becomes 215 s.
        downloadItem.duration = item.getDurationOfMilliseconds() / 1000;
        downloadItem.createTime = System.currentTimeMillis();
        if (UrlValidator.isYoutubeVideoOnly(sourceUrl)) {
            String videoId = UrlValidator.extractSourceId(sourceUrl);
            downloadItem.posterUrl = UrlValidator.formatPrimaryText(videoId);
        }
        downloadItem.appendMusicExtra(item);
        // The format's first argument is 2 for audio resolutions and 0 otherwise.
        MediaFormat downloadFormat = new MediaFormat(resolution.isAudioFormat() ? 2 : 0, "");
        downloadFormat.resolution = resolution;
        downloadItem.downloadMediaFormat = downloadFormat;
        return downloadItem;
    }

    public static boolean openSourcePage(Context context, MusicItemInfo item, boolean musicFile) {
        if (isSourceMatched(item, musicFile)) {
            UrlValidator.startVideoAppDownload(context, item.sourceWebsiteUrl, true);
            return true;
        }

        String sourceUrl = item.sourceWebsiteUrl;
        String ytVideoId = Framework.getMediaService().getYTVideoIdFromSource(item, musicFile, true);
        if (!TextUtils.isEmpty(ytVideoId)) {
            sourceUrl = String.format(ApiUrls.getVideoUrlFormat(), ytVideoId);
            SLogger.d("[MusicDownloadManager] Source not match, source: " + item.ytVideoId + ", target: " + ytVideoId);
        }

        UrlValidator.startVideoAppDownload(context, sourceUrl, true);
        return true;
    }

    public static boolean downloadAll(Context context, List<MusicItemInfo> items, Resolution resolution) {
        // Returns false without building or queuing anything until the environment is ready.
        // Otherwise it returns true even if every item was skipped.
        if (!LinuxEnvironment.isReady()) {
            return false;
        }
        ListSorter.sort(items);
        List<DownloadItem> downloadItems = new ArrayList<>();
        for (MusicItemInfo item : items) {
            DownloadItem downloadItem = buildDownloadItem(context, item, resolution);
            if (downloadItem != null) {
                downloadItems.add(downloadItem);
            }
        }

        // All items are built before any is enqueued. Tasks are queued with Framework's context
        // rather than the caller's.
        for (DownloadItem downloadItem : downloadItems) {
            DownloadManager.getInstance().enqueueTask(Framework.getContext(), downloadItem, null);
        }
        return true;
    }
}
