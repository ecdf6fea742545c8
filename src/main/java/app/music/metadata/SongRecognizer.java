/*
 * Identifies a local audio file through RecognizeManager, enriches the match with catalog data,
 * and writes the merged fields back to the music database. recognize() turns the asynchronous
 * recognition into a blocking call with a latch; on a match, a background task tries up to four
 * catalog lookups in turn (Spotify id, Apple Music id, ISRC, then a text search), each blocking up
 * to 10 seconds. recognizeLocalFile() wraps this with start and finish events on EventBus and
 * builds update values that never clear a stored field with an empty one.
 */
package app.music.metadata;

import api.CoverFetcher;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.galvalia.music.base.event.SmartRecognizeFinishEvent;
import com.galvalia.music.base.event.SmartRecognizeStartEvent;
import com.galvalia.music.base.identify.RecognizeResult;
import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.apple.AppleApi;
import com.galvalia.music.base.util.MusicUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class SongRecognizer {

    /**
     * Blocks the calling thread for up to 15 seconds. Returns null on failure, or when no match came
     * before the timeout or interrupt. Catalog data that arrives after the wait ends is dropped, and
     * the recognizer's own fields are returned.
     */
    public static MusicItemInfo recognize(Context context, MusicItemInfo info) {
        // One-element array so the anonymous callback and the lambda can set the value this method
        // returns.
        MusicItemInfo[] resultInfo = new MusicItemInfo[1];
        // Counted down once: by onFailure, or by the background task after its lookups finish.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        RecognizeManager.recognizeFile(context, info, new RecognizeCallback() {
            @Override
            public void onResult(RecognizeResult result) {
                // Kept in case the lookups below outlast the wait.
                resultInfo[0] = toItemInfo(result, null);
                // The lookups each wait on their own latch; running them through TaskExecutor
                // keeps those waits out of the recognition callback.
                TaskExecutor.execute(() -> {
                    TSongInfo resolved = resolveSongInfo(result);
                    // Replaces the provisional result; when resolveSongInfo returns null this
                    // holds the same fields as the provisional one.
                    resultInfo[0] = toItemInfo(result, resolved);
                    countDownLatch.countDown();
                });
            }

            @Override
            public void onFailure(boolean offline, boolean network) {
                // Releases the wait with resultInfo still null, so recognize() returns null.
                countDownLatch.countDown();
            }
        });

        try {
            // The boolean from await is ignored. E.g. if the Spotify and Apple id lookups each
            // take their full 10 seconds, the wait ends at 15 seconds while the ISRC lookup is
            // still running.
            countDownLatch.await(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }
        return resultInfo[0];
    }

    public static void recognizeLocalFile(Context context, MusicItemInfo info) {
        if (!info.isLocalFile()) {
            return;
        }
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }
        // Runs before the result is known, so it happens whether or not a match is found.
        AutoRecognizeHelper.markMetadataUpdated(context, info);
        EventBus.getDefault().post(new SmartRecognizeStartEvent());
        MusicItemInfo itemInfo = recognize(context, info);
        // Null covers failure and a timeout before any match; on both paths a finish event follows
        // the start event posted above.
        if (itemInfo == null) {
            EventBus.getDefault().post(new SmartRecognizeFinishEvent(false));
            return;
        }

        ContentValues values = buildUpdateValues(info, itemInfo);
        // The selection is built from the original item, so the row updated is the one that was
        // recognized, not one matched by the new fields.
        Pair<String, String[]> where = AlbumArtistDao.buildItemSelection(info);
        MusicDbHelper.updateMusicItems(Framework.getContext(), where.first, where.second, values);
        TrackUpdater.sendInfoChanged(context, info, true);
        // The cover change is broadcast only when the recognized item has a poster.
        if (!TextUtils.isEmpty(itemInfo.poster)) {
            MusicUtils.broadcastCoverChanged(context, info, itemInfo.poster);
        }
        EventBus.getDefault().post(new SmartRecognizeFinishEvent(true));
    }

    private static ContentValues buildUpdateValues(MusicItemInfo original, MusicItemInfo recognized) {
        ContentValues values = new ContentValues();
        // Track and singer are overwritten only when the original has no valid artist, or has a
        // thirdTrackId but isMetadataUpdated is false. E.g. a valid artist, isMetadataUpdated
        // false and an empty thirdTrackId keeps the stored track and singer.
        if (!original.hasValidArtist() || (!original.isMetadataUpdated && !TextUtils.isEmpty(original.thirdTrackId))) {
            putIfNotEmpty("track", recognized.track, values);
            putIfNotEmpty("singer", recognized.artist, values);
        }
        // Each remaining field is written only when the recognized value is non-empty, so an empty
        // value never clears a stored one.
        putIfNotEmpty("third_track_id", recognized.thirdTrackId, values);
        putIfNotEmpty("artist_id", recognized.thirdArtistId, values);
        putIfNotEmpty("album_name", recognized.albumName, values);
        putIfNotEmpty("album_id", recognized.thirdAlbumId, values);
        putIfNotEmpty("release_date", recognized.releaseDate, values);
        putIfNotEmpty("poster", recognized.poster, values);
        putIfNotEmpty("isrc", recognized.isrc, values);
        // yt_video_id is set only when the original has none.
        if (TextUtils.isEmpty(original.ytVideoId)) {
            putIfNotEmpty("yt_video_id", recognized.ytVideoId, values);
        }
        return values;
    }

    /**
     * Starts from the recognizer's fields; catalog data, when given, overwrites track, artist and
     * poster even with empty values, while thirdTrackId, ytVideoId and isrc always stay from the
     * recognizer.
     */
    private static MusicItemInfo buildItemInfo(RecognizeResult result, TSongInfo songInfo) {
        MusicItemInfo itemInfo = new MusicItemInfo();
        itemInfo.track = result.track;
        itemInfo.thirdTrackId = result.appleMusicId;
        itemInfo.artist = result.artist;
        itemInfo.ytVideoId = result.ytVideoId;
        itemInfo.poster = result.artWorkUrl;
        itemInfo.isrc = result.isrc;
        if (songInfo != null) {
            itemInfo.track = songInfo.trackName;
            itemInfo.artist = songInfo.artistName;
            itemInfo.poster = songInfo.artworkUrl;
            itemInfo.albumName = songInfo.albumName;
            itemInfo.releaseDate = songInfo.releaseDate;
            // artistName is assigned again here; only thirdArtistId is new in this branch.
            if (songInfo.artistInfo != null) {
                itemInfo.artist = songInfo.artistName;
                itemInfo.thirdArtistId = songInfo.artistInfo.thirdArtistId;
            }
            // The album object's name replaces songInfo.albumName when albumInfo is present.
            if (songInfo.albumInfo != null) {
                itemInfo.albumName = songInfo.albumInfo.name;
                itemInfo.thirdAlbumId = songInfo.albumInfo.thirdAlbumId;
            }
        }
        return itemInfo;
    }

    /**
     * Stops at the first non-null result and skips a source whose id is empty. E.g. an empty
     * spotifyId, an Apple id lookup returning null and a non-empty isrc lead to the ISRC lookup;
     * the text search runs last without checking its query.
     */
    private static TSongInfo resolveSongInfo(RecognizeResult result) {
        TSongInfo songInfo = null;
        if (!TextUtils.isEmpty(result.spotifyId)) {
            songInfo = fetchSpotifySong(result.spotifyId);
        }
        if (songInfo == null && !TextUtils.isEmpty(result.appleMusicId)) {
            songInfo = fetchAppleSong(result.appleMusicId);
        }
        if (songInfo == null && !TextUtils.isEmpty(result.isrc)) {
            songInfo = fetchAppleSongByIsrc(result.isrc);
        }
        if (songInfo == null) {
            songInfo = searchAppleSong(result.getQuery());
        }
        return songInfo;
    }

    /**
     * All four fetch methods share one pattern: a latch of one, released by the data callback or
     * by onError, then a 10-second wait; an error or timeout leaves the slot null.
     */
    private static TSongInfo fetchSpotifySong(String spotifyId) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        TSongInfo[] result = new TSongInfo[1];
        CoverFetcher.fetchTrackInfo(spotifyId, new TApiListener() {
            // Not an override; it is reached only through onSuccess, which casts the result.
            public void onSongInfo(TSongInfo songInfo) {
                result[0] = songInfo;
                countDownLatch.countDown();
            }

            @Override
            public void onError(String message, int errorCode, String description) {
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onSongInfo((TSongInfo) result);
            }
        });
        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }
        return result[0];
    }

    private static TSongInfo fetchAppleSong(String appleMusicId) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        TSongInfo[] result = new TSongInfo[1];
        AppleApi.fetchSongInfo(appleMusicId, new TApiListener() {
            public void onSongInfo(TSongInfo songInfo) {
                result[0] = songInfo;
                countDownLatch.countDown();
            }

            @Override
            public void onError(String message, int errorCode, String description) {
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onSongInfo((TSongInfo) result);
            }
        });
        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }
        return result[0];
    }

    private static TSongInfo fetchAppleSongByIsrc(String isrc) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        TSongInfo[] result = new TSongInfo[1];
        AppleApi.fetchSongByIsrc(isrc, new TApiListener() {
            public void onSongInfo(TSongInfo songInfo) {
                result[0] = songInfo;
                countDownLatch.countDown();
            }

            @Override
            public void onError(String message, int errorCode, String description) {
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onSongInfo((TSongInfo) result);
            }
        });
        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }
        return result[0];
    }

    private static TSongInfo searchAppleSong(String query) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        TSongInfo[] result = new TSongInfo[1];
        AppleApi.searchSongs(query, 1, new TApiListener() {
            // Keeps only the first entry; a null or empty list leaves the result null.
            public void onSongList(List<TSongInfo> list) {
                if (!CollectionUtils.isEmpty(list)) {
                    result[0] = list.get(0);
                }
                countDownLatch.countDown();
            }

            @Override
            public void onError(String message, int errorCode, String description) {
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onSongList((List) result);
            }
        });
        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }
        return result[0];
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both are skipped.
     */
    private static void putIfNotEmpty(String key, String value, ContentValues values) {
        if (!TextUtils.isEmpty(value)) {
            values.put(key, value);
        }
    }

    /**
     * recognize() calls this twice, first without catalog data and then with it.
     */
    static MusicItemInfo toItemInfo(RecognizeResult result, TSongInfo songInfo) {
        return buildItemInfo(result, songInfo);
    }
}
