/*
 * Refreshes title, track, singer and poster for a downloaded item whose title is null or still
 * starts with "http", by fetching details for its source page. YouTube URLs are looked up through
 * YTDataHelper; other URLs go through VideoParser, but only while LinuxEnvironment reports ready,
 * otherwise nothing happens. Either callback builds ContentValues flagged metadata_updated=1 and
 * passes them to saveToDb, which updates the matching rows and sends a change notice through
 * TrackUpdater.
 */
package app.music.metadata;

import parser.VideoParser;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTSubtitleCallback;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.Framework;

import app.engine.LinuxEnvironment;

import api.ApiUrls;

abstract class MetadataUpdater {

    public static void updateMetadata(Context context, MusicItemInfo info) {
        // Each early return leaves the item untouched: a positive videoSourceId, a local file, or
        // a source URL beginning with "/".
        if (info.videoSourceId > 0) {
            return;
        }
        if (info.isLocalFile()) {
            return;
        }
        if (!TextUtils.isEmpty(info.sourceWebsiteUrl)) {
            if (info.sourceWebsiteUrl.startsWith("/")) {
                return;
            }
        }
        if (info.title != null) {
            if (!info.title.startsWith("http")) {
                return;
            }
        }
        if (DownloadUtils.isYoutubeUrl(info.sourceWebsiteUrl)) {
            String videoId = DownloadUtils.extractSourceId(info.sourceWebsiteUrl);
            YTItem ytItem = new YTItem();
            ytItem.videoId = videoId;
            // The callback ignores the page data it receives and builds values from ytItem, the
            // same object passed into this request.
            YTDataHelper.loadVideoDetail(ytItem, null, new YTSubtitleCallback() {
                public void onPageData(YTPageData data) {
                    saveValues(context, toYtValues(ytItem), info);
                }

                @Override
                public void onSuccess(Object result) {
                    // Casts the generic result to YTPageData and forwards it.
                    onPageData((YTPageData) result);
                }
            });
        } else if (LinuxEnvironment.isReady()) {
            // Only onParseSuccess is overridden here, so a parse that does not succeed writes
            // nothing.
            VideoParser.parse(context, info.sourceWebsiteUrl, new VideoParser.ParseCallback() {
                @Override
                public void onParseSuccess(String url, SourceInfo sourceInfo) {
                    saveValues(context, toSourceValues(sourceInfo, info), info);
                }
            });
        }
    }

    static ContentValues toYtValues(YTItem ytItem) {
        return buildYtValues(ytItem);
    }

    static ContentValues toSourceValues(SourceInfo sourceInfo, MusicItemInfo info) {
        return buildSourceValues(sourceInfo, info);
    }

    static void saveValues(Context context, ContentValues values, MusicItemInfo info) {
        saveToDb(context, values, info);
    }

    private static ContentValues buildYtValues(YTItem ytItem) {
        ContentValues values = new ContentValues();
        values.put("metadata_updated", 1);
        // The poster URL is made by substituting the video id into the format string from ApiUrls.
        values.put("poster", String.format(ApiUrls.getThumbnailUrlFormat(), ytItem.videoId));
        values.put("title", ytItem.title);
        values.put("track", ytItem.title);
        // Singer comes from the channel title, or the default artist when that is missing.
        values.put("singer", getChannelName(ytItem));
        return values;
    }

    private static ContentValues buildSourceValues(SourceInfo sourceInfo, MusicItemInfo info) {
        ContentValues values = new ContentValues();
        values.put("metadata_updated", 1);
        // Poster is written only when the item has none, so an existing cover survives; title and
        // track are always overwritten.
        if (TextUtils.isEmpty(info.poster)) {
            values.put("poster", sourceInfo.getPosterUrl());
        }
        values.put("title", sourceInfo.getTitle());
        values.put("track", sourceInfo.getTitle());
        // A non-empty track replaces the title-based value; singer is written only when an artist
        // is present, so an empty artist leaves the stored one alone.
        if (!TextUtils.isEmpty(sourceInfo.getTrack())) {
            values.put("track", sourceInfo.getTrack());
        }
        if (!TextUtils.isEmpty(sourceInfo.getArtist())) {
            values.put("singer", sourceInfo.getArtist());
        }
        return values;
    }

    private static void saveToDb(Context context, ContentValues values, MusicItemInfo info) {
        Pair<String, String[]> where = AlbumArtistDao.buildItemSelection(info);
        // The row update uses Framework.getContext(); the caller's context is only used for the
        // change notice below.
        MusicDbHelper.updateMusicItems(Framework.getContext(), where.first, where.second, values);
        TrackUpdater.sendInfoChanged(context, info, true);
    }

    /**
     * Falls back to ApiUrls.getDefaultArtist() when the channel is null or its title is null or
     * empty.
     */
    public static String getChannelName(YTItem ytItem) {
        if (ytItem.channel != null && !TextUtils.isEmpty(ytItem.channel.title)) {
            return ytItem.channel.title;
        }
        return ApiUrls.getDefaultArtist();
    }
}
