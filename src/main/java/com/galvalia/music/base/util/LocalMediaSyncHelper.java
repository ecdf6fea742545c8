/*
 * Keeps the app's media table in step with the device's media store. syncMediaLibrary reads video,
 * then music, items past a saved last id, inserts those whose paths are not yet in playlist
 * 2147483646, and saves the highest device media id seen as the next starting point. It then runs
 * cleanup and status reports, broadcasts completion and deletes rows whose files are gone.
 * scanAndInsertFiles inserts file-scan results the same way after filling in the hidden flag,
 * resolution, poster and duration. Saved last ids live in PreferenceStore and read as 0 while no
 * row of that media type is stored.
 */
package com.galvalia.music.base.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import prefs.PreferenceStore;

import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.tmdb.db.TmdbDBHelper;
import com.mpplay.tmdb.model.TmdbFileSourceItemInfo;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MediaScanQuery;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.MediaUtils;
import com.dalmelia.lib.uitls.SelectionBuilder;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sync.SyncCleaner;
import sync.SyncStatusReporter;

public abstract class LocalMediaSyncHelper {
    /**
     * Only rows with video_source_id 0 are checked; a path goes into the set when its file no
     * longer exists, and the set keeps each path once even if several rows share it.
     */
    public static void removeInvalidLocalItems(Context context) {
        HashSet missingPaths = new HashSet();
        Cursor cursor = context.getContentResolver().query(MusicContract.CONTENT_URI, new String[]{"file_path"}, "file_path is not null AND video_source_id=0", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                    missingPaths.add(path);
                }
            }
            cursor.close();
        }
        if (missingPaths.size() > 0) {
            // Deletes run in batches of 50 paths so each IN clause carries at most 50 bound
            // arguments; 120 missing paths give batches of 50, 50 and 20, and TMDB hears of each
            // batch before its rows go.
            for (List batch : (List<List>) ActivityUtils.splitList(new ArrayList(missingPaths), 50)) {
                if (Framework.getConfig().supportTMDB()) {
                    notifyTmdbRemoved(context, batch);
                }
                Pair buildInClause = SelectionBuilder.buildInSelection("file_path", batch);
                // Rows whose syn_status is -1 are kept even when their file is missing.
                String selection = "(" + ((String) buildInClause.first) + ") AND syn_status!=-1";
                context.getContentResolver().delete(MusicContract.CONTENT_URI, selection + " AND video_source_id=0", (String[]) buildInClause.second);
                SLogger.d("Delete invalid local media item, size:" + missingPaths.size());
            }
        }
    }

    /**
     * Counts distinct device_media_id values among rows with a file path of the given type;
     * callers pass 2 for music and 0 for video.
     */
    private static int countMediaItems(int mediaType) {
        return MediaRecordDb.countDistinctValues(Framework.getContext(), "file_path is not null AND media_type=" + mediaType, "device_media_id");
    }

    /**
     * Starts at 0, so an empty list yields 0; callers only pass non-empty lists.
     */
    private static long maxDeviceMediaId(List<MusicItemInfo> list) {
        long maxId = 0;
        for (MusicItemInfo musicItemInfo : list) {
            maxId = Math.max(maxId, musicItemInfo.deviceMediaId);
        }
        return maxId;
    }

    /**
     * With no music rows stored the saved id is ignored, so a saved 500 with an emptied table
     * still yields 0 and the query starts from the beginning.
     */
    private static long getMusicSyncLastId() {
        return countMediaItems(2) == 0 ? 0 : PreferenceStore.getLong("key_music_sync_lastId", 0L);
    }

    private static long getVideoSyncLastId() {
        return countMediaItems(0) == 0 ? 0 : PreferenceStore.getLong("key_video_sync_lastId", 0L);
    }

    /**
     * Returns each non-empty file path in playlist 2147483646 once; both insert paths use it to
     * skip items already stored.
     */
    private static List<String> queryLocalFilePaths(Context context) {
        Set paths = new HashSet();
        Cursor cursor = context.getContentResolver().query(MusicContract.CONTENT_URI, new String[]{"file_path"}, "file_path IS NOT NULL AND play_list_id=2147483646", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        return new ArrayList(paths);
    }

    /**
     * Wraps each removed path in a TmdbFileSourceItemInfo with 0 for the other two fields and
     * passes them all in one call.
     */
    private static void notifyTmdbRemoved(Context context, List<String> list) {
        List removedItems = new ArrayList();
        for (String path : list) {
            removedItems.add(new TmdbFileSourceItemInfo(0, path, 0));
        }
        TmdbDBHelper.onMediaRemoved(context, removedItems);
    }

    private static void saveMusicSyncLastId(long lastId) {
        PreferenceStore.putLong("key_music_sync_lastId", lastId);
    }

    private static void saveVideoSyncLastId(long lastId) {
        PreferenceStore.putLong("key_video_sync_lastId", lastId);
    }

    /**
     * Keeps only items with a non-empty path not already in the local playlist and inserts them in
     * chunks of 30; mediaType is used only in log text.
     */
    public static void insertNewMedia(Context context, List<MusicItemInfo> list, int mediaType) {
        if (CollectionUtils.isEmpty(list)) {
            SLogger.d("There is no new media, mediaType: " + mediaType);
            return;
        }
        List storedPaths = queryLocalFilePaths(context);
        List<MusicItemInfo> newItems = new ArrayList();
        for (MusicItemInfo musicItemInfo : list) {
            String localFilePath = musicItemInfo.getLocalFilePath();
            if (!(TextUtils.isEmpty(localFilePath) || storedPaths.contains(localFilePath))) {
                newItems.add(musicItemInfo);
            }
        }
        // When every item is already stored, the update_time of each row with a file path is set
        // to now instead of inserting anything.
        if (CollectionUtils.isEmpty(newItems)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("update_time", Long.valueOf(System.currentTimeMillis()));
            MediaRecordDb.updateMusicItems(context, "file_path is not null", null, contentValues);
            return;
        }
        for (List chunk : ActivityUtils.splitList(newItems, 30)) {
            MediaRecordDb.insertItemsIntoPlaylist(context, 2147483646L, chunk);
        }
        SLogger.d("insert new media, size: " + newItems.size());
    }

    /**
     * Filters like insertNewMedia, but when nothing is new it returns without touching
     * update_time, and new items are enriched before insertion.
     */
    public static void scanAndInsertFiles(Context context, List<MusicItemInfo> list) {
        if (CollectionUtils.isEmpty(list)) {
            SLogger.d("[FileScan]There is no new media");
            return;
        }
        List newItems = new ArrayList();
        List storedPaths = queryLocalFilePaths(context);
        for (MusicItemInfo musicItemInfo : list) {
            String localFilePath = musicItemInfo.getLocalFilePath();
            if (!(TextUtils.isEmpty(localFilePath) || storedPaths.contains(localFilePath))) {
                newItems.add(musicItemInfo);
            }
        }
        if (CollectionUtils.isEmpty(newItems)) {
            SLogger.d("[FileScan]There is no new media");
            return;
        }
        for (int i = 0; i < newItems.size(); i++) {
            MusicItemInfo item = (MusicItemInfo) newItems.get(i);
            item.isHidden = MediaScanQuery.isHiddenItem(item);
            // Only videos (mediaType 0) get a resolution and use their own file path as poster;
            // every other type gets a null poster.
            if (item.mediaType == 0) {
                item.resolution = MediaScanQuery.getResolution(item.localFilePath);
            }
            item.poster = item.mediaType == 0 ? item.localFilePath : null;
            // The millisecond duration is cast to int and the text form uses whole seconds, so
            // 125400 ms is formatted as 125 seconds.
            int mediaDuration = (int) MediaUtils.getMediaDuration(context, item.localFilePath);
            item.duration = TimeFormatter.format(mediaDuration / 1000);
            item.durationOfMs = mediaDuration;
        }
        if (!CollectionUtils.isEmpty(newItems)) {
            for (List chunk : (List<List>) ActivityUtils.splitList(newItems, 30)) {
                MediaRecordDb.insertItemsIntoPlaylist(context, 2147483646L, chunk);
            }
            SLogger.d("[FileScan]insert new media, size: " + newItems.size());
        }
    }

    /**
     * Video is synced before music; a last id is saved only when its query returned items, so an
     * empty result keeps the previous starting point.
     */
    public static void syncMediaLibrary(Context context) {
        List videoItems = MediaScanQuery.queryVideoItems(context, getVideoSyncLastId());
        insertNewMedia(context, videoItems, 0);
        if (!CollectionUtils.isEmpty(videoItems)) {
            saveVideoSyncLastId(maxDeviceMediaId(videoItems));
        }
        List musicItems = MediaScanQuery.queryMusicItems(context, getMusicSyncLastId());
        insertNewMedia(context, musicItems, 2);
        if (!CollectionUtils.isEmpty(musicItems)) {
            saveMusicSyncLastId(maxDeviceMediaId(musicItems));
        }
        // The count is of queried items, not inserted ones: 3 music and 2 video items that were
        // all stored already still give 5.
        int size = musicItems.size() + videoItems.size();
        // The key_report_scan_status flag is set false after reporting, so this report runs only
        // while that flag reads true.
        if (SharePreferenceManager.showGuide("key_report_scan_status", true)) {
            SLogger.du("scan media files completed", "status", size == 0 ? "empty" : "success", "size", Integer.valueOf(size), "m_size", Integer.valueOf(musicItems.size()), "v_size", Integer.valueOf(videoItems.size()));
            if (size == 0) {
                SLogger.eu("cannot scan media files");
            }
            SharePreferenceManager.markGuide("key_report_scan_status", false);
        }
        SyncCleaner.cleanStaleEntries(context);
        SyncStatusReporter.reportStatus(context, 0);
        SyncStatusReporter.reportStatus(context, 2);
        Intent intent = new Intent("com.torlabex.action.lib.sync.completed");
        intent.putExtra("mediaCount", size);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        // Missing-file cleanup runs after the broadcast, and key_scan_completed is marked only
        // after everything else has run.
        removeInvalidLocalItems(context);
        SharePreferenceManager.markGuide("key_scan_completed", true);
    }
}
