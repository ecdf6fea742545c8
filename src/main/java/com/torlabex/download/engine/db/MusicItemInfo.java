package com.torlabex.download.engine.db;

import app.res.ids.CommonStringIds;
import permission.PermissionUtils;
import player.Resolution2;
import api.ApiUrls;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.util.LyricParsers;
import com.torlabex.download.engine.util.UrlValidator;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.queue.QueueSourceCacheHelper;
import com.torlabex.download.engine.util.WebsiteMediaManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;
import com.dalmelia.lib.uitls.filetype.FileTypeUtils;

import java.io.File;
import java.util.Objects;

/**
 * 音视频相关的数据
 */
@Keep
public class MusicItemInfo extends BaseSourceInfo {
    public static long ID_IGNORE = -2;
    public static long ID_SIMILAR = 3;

    @Expose
    public long id = -1;
    /**
     * Both the default -1 and Integer.MAX_VALUE make isInLibrary return false, so only ids from 0
     * up to Integer.MAX_VALUE - 1 count as being in a playlist.
     */
    @Expose
    public long playListId = -1;
    @Expose
    public String title;
    @Expose
    public String ytVideoId = "";
    @Expose
    public String localFilePath;
    @Expose
    public long deviceMediaId = -1;
    @Expose
    public String albumName;
    @Expose
    public String artist = "";
    @Expose
    public String track;
    /**
     * The value "00:00" is treated as missing by getDuration, so it never reaches duration
     * parsing.
     */
    @Expose
    public String duration;
    /**
     * When positive, getDurationOfMilliseconds returns this directly and skips parsing the
     * duration string.
     */
    @Expose
    public int durationOfMs;
    @Expose
    public int playCount;
    @Expose
    public String resolution;
    @Expose
    public String poster;
    @Expose
    public long addLibTime;
    @Expose
    public long createTime;
    @Expose
    public long updateTime;
    @Expose
    public boolean isPodcast;

    //增加videoDL数据
    @Expose
    public String folder;
    /**
     * -1 means not yet known, and fillInfoFromSourceInfo sets it only in that case; 2 is what
     * isMusic tests for and 0 is what isVideo tests for.
     */
    @Expose
    public int mediaType = -1;
    @Expose
    public long size;
    @Expose
    public String genres;
    @Expose
    public String releaseDate;

    //记录来源，比如Twitter
    @Expose
    public String src;
    /**
     * getIdentify uses src as a key only when this is nonzero, and then appends it, so "a" with
     * type 1 gives "a1".
     */
    @Expose
    public int srcType = 0;


    //歌手、专辑ID
    @Expose
    public String thirdTrackId;
    @Expose
    public String thirdArtistId;
    @Expose
    public String thirdAlbumId;

    @Expose
    public String isrc;
    //是否已经刮削成功了
    @Expose
    public boolean isMetadataUpdated;

    //下载类型
    public int downloadType = 0;

    //是否为横版，true：横版；false：竖版
    public boolean isLandscape = true;

    //当前位置索引
    public int orderIndex;

    /**
     * Key for QueueSourceCacheHelper; when it is empty, getQueueSource returns null without a
     * lookup.
     */
    public String queueSourceUniqueId;
    public long tbId;
    /**
     * Fallback for title, artist, poster and video id; getRatio and fillInfoFromSourceInfo
     * dereference it, so they need it non-null.
     */
    public SourceInfo sourceInfo;
    /**
     * Its resolution wins over the resolution field unless it is empty or "0x0".
     */
    public VideoMetadataInfo metadataInfo;

    //是否已观看过
    public boolean isWatched;

    //是否是MV
    public boolean isMusicVideo;

    //视频源
    public int videoSourceId = 0;

    public boolean isHidden;

    /**
     * Read together with fromOuterApp by ignoreAutoHandle(), so items opened from another app are
     * treated as ignored even when this is false.
     */
    public boolean ignoreAutoHandle;

    //是否是从外部进来的
    public boolean fromOuterApp;
    public int episodeNum;
    public int seasonNum;
    public boolean isRelateMusicVideo;

    //用户确认过的播放文件路径
    public String confirmedFilePath;

    /**
     * Local items, non-YouTube URLs and URLs matched by isYoutubeShortUrl always allow background
     * play; for other YouTube URLs the result comes from the two config flags.
     */
    public boolean canPlayInBG() {
        if (isLocalFile()) {
            return true;
        }
        if (!UrlValidator.isYoutubeUrl(sourceWebsiteUrl)) {
            return true;
        }
        if (UrlValidator.isYoutubeShortUrl(sourceWebsiteUrl)) {
            return true;
        }
        return Framework.getConfig().isYTBDownloadSupport() || Framework.getConfig().supportYTPlayBackground();
    }

    /**
     * Only an absolute filesystem path in src allows scraping; URLs and relative values do not.
     */
    public boolean canScrape() {
        return !TextUtils.isEmpty(src) && src.startsWith("/");
    }

    /**
     * For items with a local path, a server video source or a content URI, the answer is mediaType
     * == 2; for anything else only the URL check decides, and mediaType is ignored.
     */
    public boolean isMusic() {
        if (!TextUtils.isEmpty(localFilePath)) {
            return mediaType == 2;
        }
        if (videoSourceId > 0) {
            return mediaType == 2;
        }

        if (isThirdContent()) {
            return mediaType == 2;
        }

        return UrlValidator.isYoutubeShortUrl(sourceWebsiteUrl);
    }

    /**
     * Portrait videos count as shorts unless they are both at least 180000 ms (3 min) and at least
     * 31457280 bytes (30 MiB). For example, 720x1280 at 200 s and 40 MiB gives false, while the
     * same size at 200 s and 10 MiB gives true; a missing duration, size or dimension gives false.
     */
    public boolean isShortsVideo() {
        if (getDurationOfMilliseconds() == 0 || size == 0) {
            return false;
        }
        //宽和高
        int width = getVideoWidth();
        int height = getVideoHeight();
        if (width == 0 || height == 0) {
            return false;
        }
        if (getDurationOfMilliseconds() >= 180000 && size >= 31457280L) {
            return false;
        }
        return width < height;
    }

    //是否是YouTube Music
    public boolean isYoutubeMusicSite() {
        return UrlValidator.isYoutubeShortUrl(sourceWebsiteUrl);
    }

    public boolean isYoutubeSite() {
        return UrlValidator.isYoutubeUrl(sourceWebsiteUrl);
    }

    public boolean isYTMusic() {
        return UrlValidator.isYoutubeShortUrl(sourceWebsiteUrl);
    }

    public boolean isVideo() {
        return mediaType == 0;
    }

    public boolean isInLibrary() {
        return playListId >= 0 && playListId != Integer.MAX_VALUE;
    }

    /**
     * Order matters here: content URIs are local before anything else, server video sources are
     * never local, and only then is the path checked. That check may search through
     * LocalFileFinder.
     */
    public boolean isLocalFile() {
        // 第三方的都是属于本地的
        if (isThirdContent()) {
            return true;
        }
        if (videoSourceId > 0) {
            return false;
        }
        return !TextUtils.isEmpty(getLocalFilePath());
    }

    public boolean isThirdContent() {
        if (TextUtils.isEmpty(sourceWebsiteUrl)) {
            return false;
        }
        return sourceWebsiteUrl.startsWith("content://");
    }

    public boolean isDeviceMedia() {
        return deviceMediaId > 0;
    }

    public boolean canUpdateArtistAndAlbum() {
        return isInLibrary();
    }

    public boolean ignoreAutoHandle() {
        return fromOuterApp || ignoreAutoHandle;
    }

    /**
     * Only items opened from another app are checked, by parsing localFilePath as a URI and asking
     * for read permission; if parsing or the check throws, the method falls through to true.
     */
    public boolean hasSelfPermissionWhenPlayOuter() {
        if (fromOuterApp) {
            try {
                Uri uri = Uri.parse(localFilePath);
                return Framework.getContext().checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
            }

        }
        return true;
    }

    /**
     * Fills only fields that are still empty, but a title starting with "http" is also replaced by
     * the source title. duration is always overwritten, and sourceInfo must be non-null.
     */
    public void fillInfoFromSourceInfo(SourceInfo sourceInfo) {
        if (TextUtils.isEmpty(ytVideoId)) {
            this.ytVideoId = sourceInfo.videoId;
        }
        if (!TextUtils.isEmpty(sourceInfo.getTitle()) && (TextUtils.isEmpty(title) || title.startsWith("http"))) {
            this.title = sourceInfo.getTitle();
        }
        if (TextUtils.isEmpty(this.artist)) {
            artist = sourceInfo.getArtist();
        }
        if (TextUtils.isEmpty(this.track)) {
            track = sourceInfo.getTrack();
        }
        if (TextUtils.isEmpty(this.albumName)) {
            albumName = sourceInfo.getAlbum();
        }
        if (TextUtils.isEmpty(this.poster)) {
            poster = sourceInfo.getPosterUrl();
        }
        if (mediaType == -1) {
            mediaType = sourceInfo.isOnlyAudio() ? 2 : 0;
        }
        duration = TimeFormatter.format(sourceInfo.getDefaultDuration());
    }

    /**
     * A src ending in "v=null" is treated as no src at all, both here and in the equals and
     * hashCode key choice.
     */
    public boolean hasValidSrc() {
        return !TextUtils.isEmpty(src) && !src.endsWith("v=null");
    }

    public boolean hasValidSourceSite() {
        return sourceWebsiteUrl != null && !sourceWebsiteUrl.endsWith("v=null");
    }

    /**
     * 8 * 60 * 1000 = 480000 ms, so items over 8 minutes get no lyrics. An unknown duration of 0
     * passes through to the isMusic check.
     */
    public boolean canShowLyric() {
        //过长的音频
        long duration = getDurationOfMilliseconds();
        if (duration != 0 && duration > 8 * 60 * 1000) {
            return false;
        }
        // 分类音频
        return isMusic();
    }

    /**
     * The value is compared against the localized default name, so a placeholder album counts as
     * missing.
     */
    public boolean hasValidAlbum() {
        return !TextUtils.isEmpty(albumName) && !Framework.getContext().getString(CommonStringIds.defaultName).equals(albumName);
    }

    public boolean hasValidArtist() {
        return !(TextUtils.isEmpty(artist) || Framework.getContext().getString(CommonStringIds.defaultName).equals(artist) || Framework.getContext().getString(CommonStringIds.defaultArtistName).equals(artist));
    }

    /**
     * Local paths, those starting with "/", must point to an image file; any other non-empty
     * value, such as a URL, is accepted without checking.
     */
    public boolean hasValidPoster() {
        return !(TextUtils.isEmpty(poster) || (poster.startsWith("/") && !FileTypeUtils.isImage(ThreadUtils.getContext(), poster)));
    }

    /**
     * True only for an existing file that lies outside the external storage root. Without media
     * permission the root is null, so the result is false.
     */
    public boolean isInternalLocalFile() {
        String filePath = getLocalFilePath();
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return false;
        }

        String sdPath = getExternalStorageDirectory();
        if (TextUtils.isEmpty(sdPath)) {
            return false;
        }
        //不在外部存储目录下
        return !filePath.startsWith(sdPath);
    }

    /**
     * Precedence is the stored path, then the path the user confirmed, then a lookup through
     * LocalFileFinder.
     */
    public String getLocalFilePath() {
        if (!TextUtils.isEmpty(localFilePath)) {
            return localFilePath;
        }
        if (!TextUtils.isEmpty(confirmedFilePath)) {
            return confirmedFilePath;
        }
        return LocalFileFinder.findFilePath(this);
    }

    public String getDuration() {
        if (!TextUtils.isEmpty(duration) && !"00:00".equals(duration))
            return duration;
        return "";
    }

    /**
     * Tries track, then sourceInfo's title, then title, then the localized default name.
     * convertTitle cuts at the first "_y_", so "Song_y_abc" becomes "Song".
     */
    public String getTrack() {
        if (!TextUtils.isEmpty(track)) {
            return convertTitle(track);
        }
        String currTitle = null;
        if (sourceInfo != null) {
            currTitle = sourceInfo.getTitle();
        }
        if (!TextUtils.isEmpty(currTitle)) {
            return convertTitle(currTitle);
        }
        return TextUtils.isEmpty(title) ? Framework.getContext().getString(CommonStringIds.defaultName) : convertTitle(title);
    }

    /**
     * Returns "" for podcasts, for a missing id or when the media service has no counterpart.
     */
    public String getCounterpartVideoId() {
        if (TextUtils.isEmpty(this.ytVideoId) || isPodcast)
            return "";
        String counterpartVideoId = Framework.getMediaService().getCounterpartVideoId(ytVideoId);
        if (counterpartVideoId != null) {
            return counterpartVideoId;
        }
        return "";
    }

    public String getTrackQuery() {
        return trimTrack(getTrack());
    }

    private String trimTrack(String oriTrack) {
        return LyricParsers.cleanTrackName(oriTrack);
    }

    private String getResolution() {
        if (metadataInfo != null && !TextUtils.isEmpty(metadataInfo.resolution) && !metadataInfo.resolution.equals("0x0")) {
            return metadataInfo.resolution;
        }
        return resolution;
    }

    /**
     * The short name comes from the width alone; a width of 0 (no resolution known) gives "".
     */
    public String getResolutionShortName() {
        int width = getVideoWidth();
        if (width == 0) {
            return "";
        }
        return Resolution.parseResolution(width).getShortName();
    }

    public int getVideoHeight() {
        return Resolution2.parse(getResolution()).height;
    }

    public int getVideoWidth() {
        return Resolution2.parse(getResolution()).width;
    }

    public int getDurationOfMilliseconds() {
        if (durationOfMs > 0) {
            return durationOfMs;
        }
        return TimeFormatter.parseDuration(getDuration());
    }

    /**
     * Falls back to sourceInfo's artist, then its description unless that is the localized default
     * description. The last default is the artist placeholder for music and the generic name
     * otherwise.
     */
    public String getArtist() {
        if (!TextUtils.isEmpty(artist)) {
            return artist;
        }
        if (sourceInfo != null) {
            String currArtist = sourceInfo.getArtist();
            if (!TextUtils.isEmpty(currArtist)) {
                return currArtist;
            }
            if (!TextUtils.isEmpty(sourceInfo.description) && !Framework.getContext().getString(CommonStringIds.defaultDescription).equals(sourceInfo.description)) {
                return sourceInfo.description;
            }
        }
        return Framework.getContext().getString(isMusic() ? CommonStringIds.defaultArtistName : CommonStringIds.defaultName);
    }

    /**
     * For a path starting with "/", this returns the file name. Otherwise it returns the URI's
     * last path segment, and src comes back unchanged only if parsing throws.
     */
    public String getSrcName() {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        if (src.startsWith("/")) {
            return new File(src).getName();
        }
        try {
            Uri uri = Uri.parse(src);
            return uri.getLastPathSegment();
        } catch (Exception e) {
        }
        return src;
    }

    /**
     * Identity fields are copied raw, while artist, track, duration and poster go through their
     * getters, so the fallbacks and defaults are stored in this item. A null item is ignored.
     */
    public void copyFrom(MusicItemInfo item) {
        if (item == null) {
            return;
        }
        this.sourceWebsiteUrl = item.sourceWebsiteUrl;
        this.title = item.title;
        this.ytVideoId = item.ytVideoId;

        this.artist = item.getArtist();
        this.track = item.getTrack();
        this.duration = item.getDuration();
        this.poster = item.getPosterUrl();

        this.mediaType = item.mediaType;
        this.isMusicVideo = item.isMusicVideo;
    }

    public PlayQueue getQueueSource() {
        if (TextUtils.isEmpty(queueSourceUniqueId)) {
            return null;
        }
        return QueueSourceCacheHelper.getQueueSource(queueSourceUniqueId);
    }

    /**
     * Keeps only the text before the first "_y_", and returns null or empty input unchanged.
     */
    private String convertTitle(String rawTitle) {
        if (TextUtils.isEmpty(rawTitle))
            return rawTitle;
        if (rawTitle.contains("_y_")) {
            return rawTitle.split("_y_")[0];
        }
        return rawTitle;
    }

    /**
     * Returns null without media permission or if any Throwable is raised, and callers treat that
     * as having no storage root.
     */
    private String getExternalStorageDirectory() {
        try {
            if (!PermissionUtils.hasMediaPermission(ThreadUtils.getContext())) {
                return null;
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Throwable e) {
        }
        return null;
    }

    public enum DownloadStatus {
        DOWNLOADING, // 下载中
        PENDING, // 等待中
        DOWNLOADED, // 已下载
        SMART_DOWNLOADED, // 自动下载
        UNKNOWN
    }

    /**
     * A stored ratio of exactly 1 is replaced by 16/9, about 1.778, while other ratios pass
     * through unchanged.
     */
    public double getRatio() {
        if (sourceInfo.getDefaultRatio() == 1) {
            return 16 * 1.0 / 9;
        }
        return sourceInfo.getDefaultRatio();
    }

    /**
     * Device media always uses the attached info. For other items, info detected for
     * sourceWebsiteUrl takes priority when present.
     */
    public SourceInfo getSourceInfo() {
        if (deviceMediaId > 0)
            return sourceInfo;
        SourceInfo info = WebsiteMediaManager.getDetectedVideoInfo(sourceWebsiteUrl);
        if (info != null)
            return info;
        return sourceInfo;
    }

    /**
     * The key is the id and title joined by "_", so an empty id and title "A" give "_A".
     */
    public String getKey() {
        return ytVideoId + "_" + title;
    }

    @Override
    public String toString() {
        return "title: " + title + ", track: " + track + ", artist: " + artist + ", mediaType: " + mediaType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        MusicItemInfo other = (MusicItemInfo) obj;
        if (other.hasValidSrc() && hasValidSrc()) {
            return (src + videoSourceId).equals(other.src + other.videoSourceId);
        }

        if (!TextUtils.isEmpty(localFilePath) && !TextUtils.isEmpty(other.localFilePath)) {
            return localFilePath.equals(other.localFilePath);
        }

        if (!TextUtils.isEmpty(ytVideoId) && !TextUtils.isEmpty(other.ytVideoId)) {
            return ytVideoId.equals(other.ytVideoId);
        }

        if (deviceMediaId != -1 && other.deviceMediaId != -1) {
            return deviceMediaId == other.deviceMediaId;
        }

        if (hasValidSourceSite() && other.hasValidSourceSite()) {
            return sourceWebsiteUrl.equals(other.sourceWebsiteUrl);
        }
        return getQuery().equals(other.getQuery());
    }

    /**
     * A stored poster is used unless it points at img.youtube.com or fails hasValidPoster. Next a
     * thumbnail URL is built from ytVideoId, then sourceInfo's poster is tried, and otherwise the
     * result is null.
     */
    public String getPosterUrl() {
        if (!TextUtils.isEmpty(poster) && !poster.contains("img.youtube.com") && hasValidPoster()) {
            return poster;
        }
        if (!TextUtils.isEmpty(ytVideoId)) {
            return String.format(ApiUrls.getThumbnailUrlFormat(), ytVideoId);
        }
        if (sourceInfo != null) {
            return sourceInfo.getPosterUrl();
        }
        return null;
    }

    /**
     * Rejects the literal id "null" taken from the URL before falling back to sourceInfo.
     */
    public String getYTVideoId() {
        if (!TextUtils.isEmpty(ytVideoId)) {
            return ytVideoId;
        }
        if (UrlValidator.isYoutubeUrl(sourceWebsiteUrl)) {
            String videoId = UrlValidator.extractSourceId(sourceWebsiteUrl);
            if (!TextUtils.isEmpty(videoId) && !"null".equals(videoId)) {
                return videoId;
            }
        }
        if (sourceInfo != null && !TextUtils.isEmpty(sourceInfo.videoId)) {
            return sourceInfo.videoId;
        }
        return "";
    }

    /**
     * Hashes the first non-empty key, in this order: valid src plus videoSourceId, localFilePath, ytVideoId,
     * deviceMediaId, sourceWebsiteUrl, then the query.
     */
    @Override
    public int hashCode() {
        if (hasValidSrc()) {
            return Objects.hash(src + videoSourceId);
        }
        if (!TextUtils.isEmpty(localFilePath)) {
            return Objects.hash(localFilePath);
        }
        if (!TextUtils.isEmpty(ytVideoId)) {
            return Objects.hash(ytVideoId);
        }
        if (deviceMediaId != -1) {
            return Objects.hash(deviceMediaId);
        }
        if (hasValidSourceSite()) {
            return Objects.hash(sourceWebsiteUrl);
        }
        return Objects.hash(getQuery());
    }

    /**
     * A placeholder artist is blanked and the track is cleaned by trimTrack before both fill the
     * localized query format. trim() removes the leftover spaces when one part is empty.
     */
    public String getQuery() {
        String currArtist = getArtist();
        if (TextUtils.isEmpty(currArtist)) {
            currArtist = "";
        }
        String currTrack = getTrack();
        if (TextUtils.isEmpty(currTrack)) {
            currTrack = "";
        }
        if (!hasValidArtist()) {
            currArtist = "";
        }
        return Framework.getContext().getString(CommonStringIds.queryFormat, trimTrack(currTrack), currArtist).trim();
    }

    /**
     * When createTime is unset, each call returns the current clock, so repeated calls give
     * different values.
     */
    public long getCreateTime() {
        if (createTime <= 0)
            return System.currentTimeMillis();
        return createTime;
    }

    /**
     * Non-local items and missing files give 0 rather than failing.
     */
    public long getDeviceFileSize() {
        if (!isLocalFile()) {
            return 0;
        }
        String path = getLocalFilePath();
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Similar to the hashCode precedence, but src counts only with a nonzero srcType and
     * deviceMediaId only when positive. The last step hashes the query.
     */
    public String getIdentify() {
        if (!TextUtils.isEmpty(src) && srcType != 0) {
            return src + srcType;
        }
        if (!TextUtils.isEmpty(localFilePath)) {
            return localFilePath;
        }
        if (!TextUtils.isEmpty(ytVideoId)) {
            return ytVideoId;
        }
        if (deviceMediaId > 0) {
            return String.valueOf(deviceMediaId);
        }
        if (!TextUtils.isEmpty(sourceWebsiteUrl)) {
            return sourceWebsiteUrl;
        }
        return HashUtils.hash(getQuery());
    }

    /**
     * Uses the byte size as the id when it is known, and otherwise a hash of src.
     */
    public String getMediaUniqueId() {
        if (size > 0) {
            return String.valueOf(size);
        }
        return HashUtils.hash(src);
    }

    public String getSrc() {
        if (!TextUtils.isEmpty(this.src)) {
            return src;
        }
        return this.localFilePath;
    }

    //获取与之关联的ISRC Id
    public String getWrapperISRC() {
        return TextUtils.isEmpty(isrc) ? "" : "ISRC_" + isrc;
    }
}
