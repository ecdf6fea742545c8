/*
 * Reads and writes media rows and playlist rows through the app's content provider, using
 * MusicContract.musicUri for items and PlayListTable.playListUri for playlists. Writes are either
 * single ContentResolver calls or ContentProviderOperation batches applied with the app's package
 * name as authority, and a failing batch is logged rather than thrown. Reads go through
 * readMusicItems and readPlayLists, which turn cursors into MusicItemInfo and PlayListInfo objects
 * and fill in derived fields such as folder, size and poster. buildItemSelection is the shared way
 * to find the stored row for an in-memory item; updates, deletes and the play counter all use it.
 * A static set of hashed hidden keys mirrors the is_hidden column: refreshHiddenKeys rebuilds it
 * from the database, and setItemsHidden keeps it in step after each change.
 */
package com.torlabex.download.engine.db;

import app.res.ids.CommonStringIds;

import app.playlist.provider.PlaylistProviderRegistry;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import api.ApiUrls;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.torlabex.download.engine.util.PlayPositionStore;
import com.torlabex.download.engine.util.UrlValidator;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.sync.SyncOperationBuilders;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.SelectionBuilder;
import com.dalmelia.lib.uitls.TaskExecutor;

import prefs.PreferenceStore;

import time.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MediaRecordDb {

    /**
     * Holds the hashes built by buildHiddenKey from a video source id and a src. It starts empty,
     * so isHiddenKey reports false for everything until refreshHiddenKeys runs; after that,
     * setItemsHidden adds or removes keys as it changes rows.
     */
    private static Set hiddenItemKeys = new HashSet();

    /**
     * Every row matched by buildItemSelection gets the new resolution. When the item has no id it
     * is matched by src, path, video id, URL or title, so more than one row can change.
     */
    public static void updateResolution(Context ctx, MusicItemInfo itemInfo, String resolution) {
        Pair<String, String[]> whereInfo = buildItemSelection(itemInfo);
        ContentValues cv = new ContentValues();
        cv.put("resolution", resolution);
        ctx.getContentResolver().update(MusicContract.musicUri, cv, whereInfo.first, whereInfo.second);
    }

    /**
     * Wraps the item in a one-element list and inserts it directly, without the duplicate check
     * that addItemsToPlaylist performs.
     */
    public static void addItemToPlaylist(Context ctx, long playlistId, MusicItemInfo musicItemInfo) {
        List<MusicItemInfo> items = new ArrayList<>();
        items.add(musicItemInfo);
        insertMusicItems(ctx, ctx.getPackageName(), playlistId, items);
    }

    public static void removeItemFromPlaylist(Context ctx, MusicItemInfo musicItemInfo) {
        List<MusicItemInfo> items = new ArrayList<>();
        items.add(musicItemInfo);
        removeItemsFromPlaylist(ctx, items);
    }

    public static void removeItemsFromPlaylist(Context ctx, List<MusicItemInfo> itemInfos) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Deletes are matched by _id alone, so an item whose id is 0 matches no row, and rows with
        // syn_status -1 are never removed here. All deletes go into one batch, and an exception
        // from applyBatch is logged and swallowed.
        for (MusicItemInfo item : itemInfos) {
            ContentProviderOperation.Builder builder = SyncOperationBuilders.buildDelete(MusicContract.musicUri);
            String whereStr = "_id=" + item.id + " AND syn_status!=-1";
            builder.withSelection(whereStr, null);
            ops.add(builder.build());
        }

        try {
            ctx.getContentResolver().applyBatch(ctx.getPackageName(), ops);
            SLogger.d("Removed from playlist, size: " + itemInfos.size());
        } catch (Exception e) {
            SLogger.e("remove from playlist order error", e);
        }
    }

    /**
     * Drops items that are already in the playlist before inserting. removeAll compares with
     * MusicItemInfo.equals against every row stored under playlistId and edits the caller's list
     * in place. Afterwards the list holds only the items that were actually sent for insertion.
     */
    public static void addItemsToPlaylist(Context ctx, long playlistId, List<MusicItemInfo> musicItemInfos) {
        if (musicItemInfos == null || musicItemInfos.size() == 0) {
            return;
        }

        List<MusicItemInfo> existedItems = getMusicItems(ctx, "play_list_id=" + playlistId, null);
        musicItemInfos.removeAll(existedItems);

        if (musicItemInfos.size() == 0) {
            return;
        }
        insertItemsIntoPlaylist(ctx, playlistId, musicItemInfos);
    }

    public static void insertItemsIntoPlaylist(Context ctx, long playlistId, List<MusicItemInfo> musicItemInfos) {
        insertMusicItems(ctx, ctx.getPackageName(), playlistId, musicItemInfos);
    }

    /**
     * Inserts each item as a new row under the given authority. Missing fields are filled in on
     * the passed objects first, so the caller's items change as a side effect. A playlistId of -1
     * keeps each item's own playListId instead of forcing one. The whole list goes into one
     * applyBatch call; if it throws, the error is logged and the caller is not told.
     */
    public static void insertMusicItems(Context ctx, String authority, long playlistId, List<MusicItemInfo> musicItemInfos) {
        if (CollectionUtils.isEmpty(musicItemInfos)) {
            return;
        }

        // Items without a creation time get descending timestamps by list position, so their order
        // survives a create_time_1 sort. For three items at time T they get T, T-1 and T-2, and
        // the descending sort of order type 0 lists them in their original order. Items that
        // already carry a createTime keep it.
        long time = System.currentTimeMillis();
        for (int i = 0; i < musicItemInfos.size(); ++i) {
            if (musicItemInfos.get(i).createTime == 0) {
                musicItemInfos.get(i).createTime = time - i;
            }
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (MusicItemInfo itemInfo : musicItemInfos) {
            // The folder is the parent directory of the local file; for example,
            // "/sdcard/Movies/a.mp4" gives "/sdcard/Movies".
            if (TextUtils.isEmpty(itemInfo.folder) && !TextUtils.isEmpty(itemInfo.localFilePath)) {
                itemInfo.folder = new File(itemInfo.localFilePath).getParent();
            }

            // When no local file supplied a folder, items from a video source whose src is an
            // absolute path use that path's parent instead.
            if (itemInfo.videoSourceId > 0 && TextUtils.isEmpty(itemInfo.folder) && !TextUtils.isEmpty(itemInfo.src) && itemInfo.src.startsWith("/")) {
                itemInfo.folder = new File(itemInfo.src).getParent();
            }

            // src falls back to the local file path, which buildItemSelection and the hidden keys
            // then match on.
            if (TextUtils.isEmpty(itemInfo.src) && !TextUtils.isEmpty(itemInfo.localFilePath)) {
                itemInfo.src = itemInfo.localFilePath;
            }

            // Fills the video id from the source URL only when UrlValidator recognises it as a
            // YouTube URL.
            if (TextUtils.isEmpty(itemInfo.ytVideoId) && UrlValidator.isYoutubeUrl(itemInfo.sourceWebsiteUrl)) {
                itemInfo.ytVideoId = UrlValidator.extractSourceId(itemInfo.sourceWebsiteUrl);
            }

            // Converts the textual duration to milliseconds only when no millisecond value was
            // supplied.
            if (itemInfo.durationOfMs == 0 && !TextUtils.isEmpty(itemInfo.duration)) {
                itemInfo.durationOfMs = itemInfo.getDurationOfMilliseconds();
            }

            ContentProviderOperation.Builder builder = SyncOperationBuilders.buildInsert(MusicContract.buildAuthorityUri(authority));
            if (playlistId == -1) {
                builder.withValue("play_list_id", itemInfo.playListId);
            } else {
                builder.withValue("play_list_id", playlistId);
            }

            builder.withValue("yt_video_id", itemInfo.ytVideoId);
            builder.withValue("isrc", itemInfo.isrc);
            builder.withValue("source_website_url", itemInfo.sourceWebsiteUrl);
            builder.withValue("device_media_id", itemInfo.deviceMediaId);
            builder.withValue("title", itemInfo.title);
            builder.withValue("album_id", itemInfo.thirdAlbumId);
            builder.withValue("artist_id", itemInfo.thirdArtistId);
            builder.withValue("third_track_id", itemInfo.thirdTrackId);
            builder.withValue("album_name", itemInfo.albumName);
            builder.withValue("singer", itemInfo.artist);
            builder.withValue("track", itemInfo.track);
            builder.withValue("media_type", itemInfo.mediaType);
            builder.withValue("download_status", itemInfo.downloadType);
            builder.withValue("genres", itemInfo.genres);
            builder.withValue("poster", itemInfo.poster);
            builder.withValue("duration", itemInfo.duration);
            builder.withValue("duration_ms", itemInfo.durationOfMs);
            builder.withValue("size", itemInfo.size);
            builder.withValue("file_path", itemInfo.getLocalFilePath());
            builder.withValue("resolution", itemInfo.resolution);
            builder.withValue("release_date", itemInfo.releaseDate);
            builder.withValue("folder", itemInfo.folder);
            builder.withValue("is_podcast", itemInfo.isPodcast ? 1 : 0);
            builder.withValue("is_hidden", itemInfo.isHidden ? 1 : 0);
            // create_time_1 keeps the item's own creation time, which sort types 0 and 1 order by.
            // create_time and update_time record the moment of insertion.
            long createTime = itemInfo.createTime;
            if (createTime == 0) {
                createTime = System.currentTimeMillis();
            }
            builder.withValue("create_time_1", createTime);
            builder.withValue("create_time", System.currentTimeMillis());
            builder.withValue("update_time", System.currentTimeMillis());
            builder.withValue("play_count", itemInfo.playCount);
            builder.withValue("src", itemInfo.src);
            builder.withValue("src_type", itemInfo.srcType);
            builder.withValue("video_source_id", itemInfo.videoSourceId);
            builder.withValue("tb_id", itemInfo.tbId);
            builder.withValue("season_num", itemInfo.seasonNum);
            builder.withValue("episode_num", itemInfo.episodeNum);
            builder.withValue("metadata_updated", itemInfo.isMetadataUpdated ? 1 : 0);
            // A new unique id is generated only when the item has none, so an item that already
            // has one is stored under the same value.
            builder.withValue("unique_id", TextUtils.isEmpty(itemInfo.uniqueId) ? ActivityUtils.generateUniqueId() : itemInfo.uniqueId);
            // last_modify_time is written only when the item's value is 0; when the item already
            // has a value, the column is left out of the insert.
            if (itemInfo.lastModifyTime == 0) {
                builder.withValue("last_modify_time", TimeUtils.now());
            }
            // Stored as Gson JSON; readMusicItems parses it back into VideoMetadataInfo.
            if (itemInfo.metadataInfo != null) {
                builder.withValue("metadata", new Gson().toJson(itemInfo.metadataInfo));
            }
            ops.add(builder.build());
        }

        try {
            ctx.getContentResolver().applyBatch(authority, ops);
        } catch (Exception e){
            SLogger.e("InsertIntoPlaylist error", e);
        }
    }

    /**
     * Inserts one playlist row and returns the new id parsed from the URI the provider returns.
     */
    public static long insertPlayList(Context ctx, PlayListInfo playListInfo) {
        ContentValues cv = toPlayListValues(playListInfo);
        Uri uri = ctx.getContentResolver().insert(PlayListTable.playListUri, cv);
        return ContentUris.parseId(uri);
    }

    /**
     * Maps a PlayListInfo to playlist columns, and create_time is always the current time.
     * thirdPlaylistId goes into yt_playlist_id, the column that playListExists and
     * deleteByThirdPlaylistId match on. artworkUrl goes into snapshot, which readPlayLists reads
     * back as artworkUrl.
     */
    public static ContentValues toPlayListValues(PlayListInfo pi) {
        ContentValues cv = new ContentValues();
        cv.put("name", pi.name);
        cv.put("description", pi.description);
        cv.put("order_type", pi.orderType);
        cv.put("is_album", pi.isAlbum ? 1 : 0);
        cv.put("yt_playlist_id", pi.thirdPlaylistId);
        cv.put("source_type", pi.sourceType);
        cv.put("number_songs", pi.songCount);
        cv.put("snapshot", pi.artworkUrl);
        cv.put("create_time", System.currentTimeMillis());
        cv.put("playlist_type", pi.playlistMediaType);
        // unique_id and last_modify_time follow the same rules as in insertMusicItems.
        cv.put("unique_id", TextUtils.isEmpty(pi.uniqueId) ? ActivityUtils.generateUniqueId() : pi.uniqueId);
        if (pi.lastModifyTime == 0) {
            cv.put("last_modify_time", TimeUtils.now());
        }

        return cv;
    }

    /**
     * The id is concatenated into the selection, and the number of updated rows is only logged.
     */
    public static void updatePlayListById(Context ctx, long id, ContentValues values) {
        String where = "_id=" + id;
        SLogger.d("Update playlist info, size: " + ctx.getContentResolver().update(PlayListTable.playListUri, values, where, null));
    }

    public static void updatePlayLists(Context ctx, ContentValues values, String where, String[] selectArgs) {
        ctx.getContentResolver().update(PlayListTable.playListUri, values, where, selectArgs);
    }

    /**
     * Delegates to updateMusicItems, so this update shares its lock and its error handling.
     */
    public static void updateMusicItemById(Context ctx, long id, ContentValues values) {
        String where = "_id=" + id;
        updateMusicItems(ctx, where, null, values);
    }

    /**
     * Runs the source-URL update on TaskExecutor and returns at once, so the caller cannot tell
     * when it finished or whether it succeeded.
     */
    public static void updateMusicInfoAsync(Context ctx, String sourceUrl, ContentValues values) {
        TaskExecutor.execute(() -> {
            updateBySourceUrl(ctx, sourceUrl, values);
        }, true);
    }

    private static void updateBySourceUrl(Context ctx, String sourceUrl, ContentValues values) {
        updateMusicItems(ctx, "source_website_url=?", new String[]{sourceUrl}, values);
    }

    /**
     * Being static synchronized, updates made here are serialized with recordPlay on the class
     * lock. Any Throwable from the provider is logged and swallowed, and the number of changed
     * rows is logged, not returned.
     */
    public static synchronized void updateMusicItems(Context ctx, String where, String[] whereArgs, ContentValues values) {
        try {
            SLogger.d("Update music info, size: " + ctx.getContentResolver().update(MusicContract.musicUri, values, where, whereArgs));
        } catch (Throwable e) {
            SLogger.e("update music info error", e);
        }
    }

    /**
     * Counts one play of an item, first looking it up with buildItemSelection. A new item is
     * stored with playCount 1 under playlist id Integer.MAX_VALUE, a playlist that the album and
     * artist listings leave out. A stored item gets play_count plus one and a fresh update_time,
     * written by its _id. Because the method is synchronized, two concurrent calls cannot both
     * miss the row and insert it twice.
     */
    public static synchronized void recordPlay(Context ctx, MusicItemInfo musicItemInfo) {
        MusicItemInfo dbMusicItemInfo = findExistingItem(ctx, musicItemInfo);
        if (dbMusicItemInfo == null) {
            musicItemInfo.playCount = 1;
            addItemToPlaylistReplacing(ctx, musicItemInfo, Integer.MAX_VALUE);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("update_time", System.currentTimeMillis());
            // The increment is computed from the row as it was read, so a stored count of 4
            // becomes 5. If several rows matched, only the one with the highest _id is updated.
            cv.put("play_count", dbMusicItemInfo.playCount + 1);
            ctx.getContentResolver().update(ContentUris.withAppendedId(MusicContract.musicUri, dbMusicItemInfo.id), cv, null, null);
        }
    }

    /**
     * Lists folders with the number of distinct src values in each, largest first. queryText is
     * placed in front of "src is not null" with AND, so it must be a complete condition.
     */
    public static List<Folder> getFolders(Context ctx, String queryText) {
        List<Folder> ret = new ArrayList<>();

        String selection = TextUtils.isEmpty(queryText) ? "src is not null" : (queryText + " AND src is not null");
        // closes the provider's WHERE parenthesis so that a GROUP BY can follow
        selection += " AND 0==0) GROUP BY (folder";
        String col = "count(distinct src) as TOTAL_COUNT";
        String[] projection = new String[]{"folder", col};
        Cursor c = ctx.getContentResolver().query(MusicContract.musicUri, projection,
                selection, null, "TOTAL_COUNT DESC");

        if (c != null) {
            while (c.moveToNext()) {
                Folder folder = new Folder();
                folder.path = c.getString(0);
                // Rows with a null or empty folder still form a group in SQL, but that group is
                // skipped here.
                if (TextUtils.isEmpty(folder.path)) {
                    continue;
                }
                folder.mediaCount = c.getInt(1);
                // The display name is the last path segment; for example, "/sdcard/Movies" becomes
                // "Movies".
                folder.name = new File(folder.path).getName();
                ret.add(folder);
            }
            c.close();
        }

        return ret;
    }

    /**
     * Returns true when more than half of the folder's distinct src values are hidden for the
     * given video source. Integer division rounds the half down: with 5 distinct srcs the
     * threshold is 2, so 3 hidden gives true and 2 gives false. The total counts the folder across
     * all video sources, while the hidden count is limited to videoSourceId.
     */
    public static boolean isFolderMostlyHidden(Context context, int videoSourceId, String folder) {
        return countDistinctColumn(context, "folder=? AND is_hidden=1 AND video_source_id=" + videoSourceId,
                new String[]{folder}, "src") > countDistinctColumn(context, "folder=?", new String[]{folder}, "src") / 2;
    }

    /**
     * queryText is wrapped in parentheses so that an OR inside it stays bound to the folder
     * condition.
     */
    public static List<MusicItemInfo> getFolderItems(Context ctx, Folder folder, String queryText) {
        String selection = "folder=?";
        if (!TextUtils.isEmpty(queryText)) {
            selection += " AND (" + queryText + ")";
        }
        return getMusicItems(ctx, selection, new String[]{folder.path});
    }

    /**
     * An empty id or name is replaced with "-" so the condition compares against "-". An empty
     * value would otherwise match every row whose column is also empty. Rows in playlist
     * Integer.MAX_VALUE and rows with a negative play_list_id are left out.
     */
    public static List<MusicItemInfo> getAlbumItems(Context ctx, String albumId, String albumName) {
        if (TextUtils.isEmpty(albumId)) {
            albumId = "-";
        }
        if (TextUtils.isEmpty(albumName)) {
            albumName = "-";
        }
        String where = "(album_id=? OR album_name=?)";
        where += " AND (play_list_id!=" + Integer.MAX_VALUE + " AND play_list_id>=0)";
        return getMusicItems(ctx, where, new String[]{albumId, albumName});
    }

    /**
     * Follows the same matching rules as getAlbumItems, using artist_id and the singer column.
     */
    public static List<MusicItemInfo> getArtistItems(Context ctx, String artistId, String artistName) {
        if (TextUtils.isEmpty(artistId)) {
            artistId = "-";
        }
        if (TextUtils.isEmpty(artistName)) {
            artistName = "-";
        }
        String where = "(artist_id=? OR singer=?)";
        where += " AND (play_list_id!=" + Integer.MAX_VALUE + " AND play_list_id>=0)";
        return getMusicItems(ctx, where, new String[]{artistId, artistName});
    }

    /**
     * The localized "none" label maps to the stored token "NONE". Single quotes are doubled so the
     * genre fits inside the SQL string literal. LIKE then matches it anywhere in the stored text:
     * "Rock" matches "Pop,Rock" and also "Punk Rock". genre must not be null, because replace is
     * called on it.
     */
    public static List<MusicItemInfo> getGenreItems(Context ctx, String genre) {
        if (ctx.getString(CommonStringIds.genre_none).equals(genre)) {
            genre = "NONE";
        }
        String where = "genres like '%" + genre.replace("'", "''") +"%'";
        return getMusicItems(ctx, where, null);
    }

    /**
     * Collects the distinct values of the comma-separated genres column across all rows. Values
     * are split on "," without trimming, and the HashSet keeps no order.
     */
    public static List<String> getGenres(Context ctx) {
        HashSet<String> genreIds = new HashSet<>();
        Cursor cursor = ctx.getContentResolver().query(MusicContract.musicUri, new String[]{"genres"},
                null, null, "_id");
        String genreIdsStr = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                genreIdsStr = cursor.getString(0);
                if (!TextUtils.isEmpty(genreIdsStr)) {
                    for (String genreId : genreIdsStr.split(",")) {
                        genreIds.add(genreId);
                    }
                }
            }
            cursor.close();
        }
        return new ArrayList<>(genreIds);
    }

    /**
     * Returns the distinct non-empty album ids from rows in regular playlists, with the same
     * play_list_id exclusions as getAlbumItems (2147483647 is Integer.MAX_VALUE).
     */
    public static List<String> getAlbumIds(Context ctx) {
        HashSet<String> ret = new HashSet<>();
        String where = "play_list_id>=0 AND play_list_id!=2147483647";
        Cursor cursor = ctx.getContentResolver().query(MusicContract.musicUri, new String[]{"album_id"},
                where, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String albumId = cursor.getString(0);
                if (!TextUtils.isEmpty(albumId)) {
                    ret.add(albumId);
                }
            }

            cursor.close();
        }

        return new ArrayList<>(ret);
    }

    /**
     * Works like getAlbumIds, but reads artist_id.
     */
    public static List<String> getArtistIds(Context ctx) {
        HashSet<String> ret = new HashSet<>();
        String where = "play_list_id>=0 AND play_list_id!=2147483647";
        Cursor cursor = ctx.getContentResolver().query(MusicContract.musicUri, new String[]{"artist_id"},
                where, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String artistId = cursor.getString(0);
                if (!TextUtils.isEmpty(artistId)) {
                    ret.add(artistId);
                }
            }

            cursor.close();
        }

        return new ArrayList<>(ret);
    }

    /**
     * Returns the first match, or null when nothing matches; the id is concatenated, so no
     * selection args are needed.
     */
    public static MusicItemInfo getMusicItemById(Context ctx, long id) {
        List<MusicItemInfo> ret = getMusicItems(ctx, "_id=" + id, null);
        if (!CollectionUtils.isEmpty(ret)) {
            return ret.get(0);
        } else {
            return null;
        }
    }

    /**
     * Reads only the first matching row and fills just the id, a few descriptive fields and the
     * sync info. readMusicItems, by contrast, fills every column and every derived field.
     */
    public static MusicItemInfo getMusicItemBySourceUrl(Context ctx, String sourceUrl) {
        Cursor c = ctx.getContentResolver().query(MusicContract.musicUri, MusicContract.musicColumns,
                "source_website_url=?", new String[]{sourceUrl}, null);
        MusicItemInfo ret = null;
        if (c != null) {
            if (c.moveToNext()) {
                ret = new MusicItemInfo();
                ret.id = c.getLong(c.getColumnIndex("_id"));
                ret.ytVideoId = c.getString(c.getColumnIndex("yt_video_id"));
                ret.isrc = c.getString(c.getColumnIndex("isrc"));
                ret.sourceWebsiteUrl = c.getString(c.getColumnIndex("source_website_url"));
                ret.track = c.getString(c.getColumnIndex("track"));
                ret.artist = c.getString(c.getColumnIndex("singer"));
                ret.albumName = c.getString(c.getColumnIndex("album_name"));
                ret.appendSyncInfo(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * A null item leaves the list empty, and addItemsToPlaylist returns on an empty list without
     * writing. Items already in the target playlist are skipped by its equality check.
     */
    public static void addItemToPlaylistReplacing(Context ctx, MusicItemInfo musicItemInfo, long playlistId) {
        List<MusicItemInfo> items = new ArrayList<>();
        if (musicItemInfo != null) {
            items.add(musicItemInfo);
        }
        addItemsToPlaylist(ctx, playlistId, items);
    }

    /**
     * Delegates to queryMusicItemsPaged without selection args, so queryText must carry its values
     * inline.
     */
    public static List<MusicItemInfo> getMusicItemsPage(Context context, String queryText, int orderType, int pageIndex, int pageSize) {
        return queryMusicItemsPaged(context, queryText, null, orderType, pageIndex, pageSize);
    }

    public static List<MusicItemInfo> getMusicItems(Context context, String queryText, String[] queryArgs) {
        return getMusicItems(context, queryText, queryArgs, 0);
    }

    /**
     * maxSize is appended to the sort clause as a LIMIT, so 20 gives "_id DESC LIMIT 20". A value
     * of 0 or less returns every match, newest _id first. This depends on the provider placing the
     * sort string at the end of its SQL.
     */
    public static List<MusicItemInfo> getMusicItems(Context ctx, String queryText, String[] queryArgs, int maxSize) {
        String orderBy = "_id DESC";
        if (maxSize > 0) {
            orderBy += " LIMIT " + maxSize;
        }
        return queryMusicItemsSorted(ctx, queryText, queryArgs, orderBy);
    }

    /**
     * Uses the Bundle form of ContentResolver.query, which carries limit, offset and sort columns
     * as separate arguments.
     */
    private static List<MusicItemInfo> queryMusicItemsByBundle(Context context, Bundle queryBundle) {
        Cursor c = context.getContentResolver().query(MusicContract.musicUri, MusicContract.musicColumns, queryBundle, null);
        return readMusicItems(context, c);
    }

    /**
     * The offset is pageIndex * pageSize, so page 2 with size 50 starts at row 100; page indexes
     * start at 0.
     */
    private static Bundle buildQueryArgs(String queryText, String[] queryArgs, int orderType, int pageIndex, int pageSize) {
        Bundle queryBundle = new Bundle();
        queryBundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, queryText);
        queryBundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, queryArgs);
        queryBundle.putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize);
        queryBundle.putInt(ContentResolver.QUERY_ARG_OFFSET, pageIndex * pageSize);

        applySortOrder(queryBundle, orderType);
        return queryBundle;
    }

    /**
     * Maps an order type to sort columns and a direction. Type 10 sorts by order_index, the value
     * updateMusicItemOrder writes. Type 8 sorts by track and then title, and unknown types fall
     * back to _id ascending.
     */
    private static void applySortOrder(Bundle queryBundle, int orderType) {
        switch (orderType) {
            case 0:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"create_time_1"});
                break;
            case 1:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"create_time_1"});
                break;
            case 2:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"update_time"});
                break;
            case 3:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"size"});
                break;
            case 4:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"size"});
                break;
            case 5:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"play_count"});
                break;
            case 6:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"singer"});
                break;
            case 7:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"album_name"});
                break;
            case 8:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"track", "title"});
                break;
            case 9:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"title"});
                break;
            case 10:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"order_index"});
                break;
            case 11:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"folder"});
                break;
            case 12:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"update_time"});
                break;
            default:
                queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
                queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"_id"});
                break;

        }
    }

    /**
     * A non-empty queryText is wrapped before syn_status!=2 is added, so "a=1 OR b=2" becomes
     * "(a=1 OR b=2) AND syn_status!=2". With an empty queryText no filter is applied, and rows
     * with syn_status 2 are included.
     */
    public static List<MusicItemInfo> queryMusicItemsPaged(Context context, String queryText, String[] queryArgs, int orderType, int pageIndex, int pageSize) {
        if (!TextUtils.isEmpty(queryText)) {
            queryText = "(" + queryText + ") AND syn_status!=2";
        }
        Bundle queryBundle = buildQueryArgs(queryText, queryArgs, orderType, pageIndex, pageSize);
        return queryMusicItemsByBundle(context, queryBundle);
    }

    /**
     * orderBy is passed straight to the provider, which is what lets getMusicItems append a LIMIT
     * to it.
     */
    public static List<MusicItemInfo> queryMusicItemsSorted(Context context, String queryText, String[] queryArgs, String orderBy) {
        Cursor c = context.getContentResolver().query(MusicContract.musicUri, MusicContract.musicColumns, queryText, queryArgs, orderBy);
        return readMusicItems(context, c);
    }

    /**
     * The order type for items under playlist id 2147483645 is kept in preferences rather than in
     * a playlist row. The default of 0 sorts by create_time_1 descending.
     */
    public static int getFavoriteOrderType() {
        return PreferenceStore.getInt("key_favorite_order_type", 0);
    }

    public static void saveFavoriteOrderType(int orderType) {
        PreferenceStore.putInt("key_favorite_order_type", orderType);
    }

    /**
     * Saves a manual order: each item's order_index becomes its list position, 0 to n-1. The
     * owning list switches to order type 10, so applySortOrder then sorts by order_index. The
     * owning playlist is taken from the first item only. All updates go in one batch, and a
     * failure is only logged.
     */
    public static void updateMusicItemOrder(Context ctx, List<MusicItemInfo> musicItemInfos) {
        if (CollectionUtils.isEmpty(musicItemInfos)) {
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (int i = 0; i < musicItemInfos.size(); ++i) {
            ContentProviderOperation.Builder builder = SyncOperationBuilders.buildUpdate(MusicContract.musicUri);
            builder.withValue("order_index", i);
            builder.withSelection("_id=" + musicItemInfos.get(i).id, null);
            ops.add(builder.build());
        }
        // For playlist id 2147483645 no playlist row is updated; saveFavoriteOrderType stores the
        // order type instead. That preference write happens before the batch and stays even if the
        // batch fails.
        if (musicItemInfos.get(0).playListId != 2147483645L) {
            ContentProviderOperation.Builder builder = SyncOperationBuilders.buildUpdate(PlayListTable.playListUri);
            builder.withValue("order_type", 10);
            builder.withSelection("_id=" + musicItemInfos.get(0).playListId, null);
            ops.add(builder.build());
        } else {
            saveFavoriteOrderType(10);
        }

        try {
            ctx.getContentResolver().applyBatch(ctx.getPackageName(), ops);
        } catch (Exception e) {
            SLogger.e("update muisc item order error", e);
        }
    }

    public static List<PlayListInfo> getAllPlayLists(Context context) {
        return queryPlayLists(context, null, null);
    }

    /**
     * Playlists come back sorted by order_index, and among equal indexes the newest _id comes
     * first.
     */
    public static List<PlayListInfo> queryPlayLists(Context context, String queryText, String[] queryArgs) {
        Cursor c = context.getContentResolver().query(PlayListTable.playListUri, PlayListTable.playListColumns,
                queryText, queryArgs, "order_index,_id DESC");
        return readPlayLists(c);
    }

    /**
     * Writes each playlist's list position into order_index in one batch, which matches the sort
     * that queryPlayLists uses.
     */
    public static void updatePlayListOrder(Context ctx, List<PlayListInfo> playListInfos) {
        if (CollectionUtils.isEmpty(playListInfos)) {
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (int i = 0; i < playListInfos.size(); ++i) {
            ContentProviderOperation.Builder builder = SyncOperationBuilders.buildUpdate(PlayListTable.playListUri);
            builder.withValue("order_index", i);
            builder.withSelection("_id=" + playListInfos.get(i).id, null);
            ops.add(builder.build());
        }

        try {
            ctx.getContentResolver().applyBatch(ctx.getPackageName(), ops);
        } catch (Exception e) {
            SLogger.e("update playlist item order error", e);
        }
    }

    /**
     * A playlist for which isThirdPlaylist is true is deleted by its yt_playlist_id, which removes
     * only playlist rows. Any other playlist has its row and all its items deleted in two separate
     * calls. In both cases rows with syn_status -1 are kept.
     */
    public static void deletePlayList(Context ctx, PlayListInfo playListInfo) {
        if (playListInfo.isThirdPlaylist()) {
            deleteByThirdPlaylistId(ctx, playListInfo.thirdPlaylistId);
        } else {
            String where = "_id=" + playListInfo.id + " AND syn_status!=-1";
            ctx.getContentResolver().delete(PlayListTable.playListUri, where, null);
            String whereMusicItem = "play_list_id=" + playListInfo.id + " AND syn_status!=-1";
            ctx.getContentResolver().delete(MusicContract.musicUri, whereMusicItem, null);
        }
    }

    /**
     * Narrows buildItemSelection to one playlist, so the same media stored in other playlists is
     * left alone. The pair's args bind only the placeholders in the pair's own part of the
     * selection.
     */
    public static void deletePlaylistItem(Context ctx, long playListId, MusicItemInfo item) {
        String where = "play_list_id=" + playListId;
        Pair<String, String[]> pair = buildItemSelection(item);

        where += " AND " + pair.first;
        ctx.getContentResolver().delete(MusicContract.musicUri, where, pair.second);
    }

    /**
     * An empty or null path deletes nothing; otherwise matching rows are removed unless their
     * syn_status is -1.
     */
    public static void deleteByFilePath(Context ctx, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String where = "file_path=?";
            where += " AND syn_status!=-1";
            ctx.getContentResolver().delete(MusicContract.musicUri, where, new String[]{filePath});
        }
    }

    /**
     * An empty or null id deletes nothing.
     */
    public static void deleteByThirdPlaylistId(Context ctx, String sourceId) {
        if (!TextUtils.isEmpty(sourceId)) {
            String where = "yt_playlist_id=?";
            where += " AND syn_status!=-1";
            ctx.getContentResolver().delete(PlayListTable.playListUri, where, new String[]{sourceId});
        }
    }

    /**
     * Returns true when any playlist row carries this yt_playlist_id. The cursor is closed in
     * finally even if moving it throws.
     */
    public static boolean playListExists(Context ctx, String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            return false;
        }

        String where = "yt_playlist_id=?";
        String[] whereArgs = new String[]{sourceId};
        boolean ret = false;
        Cursor c = ctx.getContentResolver().query(PlayListTable.playListUri, new String[]{"_id"}, where, whereArgs, null);
        if (c != null) {
            try {
                if (c.moveToNext()) {
                    ret = true;
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Rebuilds the hidden-key set from every row with is_hidden=1. The new set is built fully
     * before it replaces the old one in a single assignment.
     */
    public static void refreshHiddenKeys(Context ctx) {
        List<MusicItemInfo> hiddenItems = getMusicItems(ctx, "is_hidden=1", null);
        Set newKeys = new HashSet();
        for (MusicItemInfo musicItemInfo : hiddenItems) {
            String hiddenKey = buildHiddenKey(musicItemInfo.videoSourceId, musicItemInfo.src);
            newKeys.add(hiddenKey);
        }
        hiddenItemKeys = newKeys;
    }

    /**
     * Looks up the hash of the same "videoSourceId_src" string that setItemsHidden and
     * refreshHiddenKeys store.
     */
    static boolean isHiddenKey(int videoSourceId, String src) {
        return hiddenItemKeys.contains(buildHiddenKey(videoSourceId, src));
    }

    /**
     * Hashes "<videoSourceId>_<src>"; for example, id 3 with "/a.mp4" hashes "3_/a.mp4". The same
     * src under another video source therefore gets a different key.
     */
    private static String buildHiddenKey(int videoSourceId, String src) {
        return HashUtils.hash(videoSourceId + "_" + src);
    }

    /**
     * Hides or shows every item in the folder for one video source by collecting their src values
     * and passing them to setItemsHidden. An empty path returns at once, and a folder with no
     * items only logs a warning.
     */
    public static void setFolderHidden(Context ctx, int videoSourceId, String folderPath, boolean isHidden) {
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }

        List<MusicItemInfo> items = getMusicItems(ctx, "folder=? AND video_source_id=" + videoSourceId, new String[]{folderPath});
        if (CollectionUtils.isEmpty(items)) {
            SLogger.w("no video in folder, path: " + folderPath);
            return;
        }

        List<String> srcs = new ArrayList();
        for (MusicItemInfo musicItemInfo : items) {
            srcs.add(musicItemInfo.src);
        }
        setItemsHidden(ctx, videoSourceId, srcs, isHidden);
    }

    public static void setItemHidden(Context ctx, int videoSourceId, String src, boolean isHidden) {
        List<String> srcs = new ArrayList();
        srcs.add(src);
        setItemsHidden(ctx, videoSourceId, srcs, isHidden);
    }

    /**
     * Updates is_hidden in chunks of 50 src values, each bound through an IN selection; 120 srcs
     * give updates of 50, 50 and 20. The music service cache is refreshed after each chunk
     * whenever the service exists. The in-memory key set changes only after all chunks, and it
     * changes for every src passed in, whether or not a row matched.
     */
    public static void setItemsHidden(Context context, int videoSourceId, List<String> srcs, boolean isHidden) {
        int splitSize = 50;
        List<List<String>> chunkList = ActivityUtils.splitList(srcs, splitSize);
        for (List<String> chunk : chunkList) {
            String where = "video_source_id=" + videoSourceId;
            Pair<String, String[]> inSrcWhere = SelectionBuilder.buildInSelection("src", chunk);
            where += " AND " + inSrcWhere.first;

            ContentValues cv = new ContentValues();
            cv.put("is_hidden", isHidden ? 1 : 0);
            int updateCount = context.getContentResolver().update(MusicContract.musicUri, cv, where, inSrcWhere.second);
            SLogger.d("set hidden status, size: " + updateCount);

            if (Framework.getMusicService() != null) {
                Framework.getMusicService().refreshCache();
            }
        }

        List<String> hiddenKeys = new ArrayList<>();
        for (String src : srcs) {
            String hiddenKey = buildHiddenKey(videoSourceId, src);
            hiddenKeys.add(hiddenKey);
        }

        if (isHidden) {
            hiddenItemKeys.addAll(hiddenKeys);
        } else {
            hiddenKeys.forEach(hiddenItemKeys::remove);
        }
    }

    /**
     * Marks every row with the same src and src_type, not just this item's row. An item with an
     * empty src changes nothing.
     */
    public static void setWatched(Context context, MusicItemInfo item, boolean watched) {
        if (!TextUtils.isEmpty(item.src)) {
            String whereClause = "src=? AND src_type=" + item.srcType;
            setWatchedByWhere(context, whereClause, new String[]{item.src}, watched);
        }
    }

    /**
     * Writes is_watched synchronously, then on TaskExecutor clears the saved play position of
     * every row matching the same condition. This happens whether the rows are marked watched or
     * unwatched.
     */
    public static void setWatchedByWhere(Context context, String whereClause, String[] whereArgs, boolean watched) {
        ContentValues cv = new ContentValues();
        cv.put("is_watched", watched ? 1 : 0);
        updateMusicItems(context, whereClause, whereArgs, cv);

        TaskExecutor.execute(() -> {
            notifyMusicItems(context, whereClause, whereArgs);
        }, true);
    }

    /**
     * First deletes rows in playlist Integer.MAX_VALUE that fall under a media-type filter. It
     * then sets update_time to 0 on rows under a media-type filter across all playlists. Type 0
     * uses the media type 0 filter in both steps, and type 2 uses the media type 2 filter in both.
     * The single selection arg binds the one placeholder that buildMediaTypeFilter puts in each
     * filter.
     */
    public static void cleanupTemporaryItems(Context ctx, int type) {
        String filter = "play_list_id=2147483647";
        filter += " AND " + buildMediaTypeFilter(2).first;

        String[] selectArgs = new String[]{ApiUrls.getYoutubeUrl() + "%"};
        if (type == 0) {
            filter = "play_list_id=2147483647";
            filter += " AND " + buildMediaTypeFilter(0).first;
            selectArgs = new String[]{ApiUrls.getYoutubeUrl() + "%"};
        }
        ctx.getContentResolver().delete(MusicContract.musicUri, filter, selectArgs);

        ContentValues cv = new ContentValues();
        cv.put("update_time", 0);
        if (type == 2) {
            ctx.getContentResolver().update(MusicContract.musicUri, cv, buildMediaTypeFilter(2).first, selectArgs);
        } else {
            ctx.getContentResolver().update(MusicContract.musicUri, cv, buildMediaTypeFilter(0).first, selectArgs);
        }
    }

    /**
     * Returns the sum of play_count for one media type, read from the first result row, or 0 when
     * the query returns no cursor.
     */
    public static int sumPlayCount(Context ctx, int mediaType) {
        int ret = 0;
        String where = "media_type=" + mediaType;
        Cursor cursor = ctx.getContentResolver().query(MusicContract.musicUri, new String[]{"sum(play_count) as playCount"},
                where, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ret = cursor.getInt(0);
                break;
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Works like countDistinctColumn, but without selection args.
     */
    public static int countDistinctValues(Context ctx, String queryText, String targetCol) {
        return countDistinctColumn(ctx, queryText, null, targetCol);
    }

    /**
     * Counts the distinct values of targetCol among matching rows. targetCol is concatenated into
     * the SQL expression, so "src" gives "count(distinct src)". Only the first row is read, and 0
     * is returned when the query returns no cursor.
     */
    public static int countDistinctColumn(Context ctx, String queryText, String[] queryArgs, String targetCol) {
        int size = 0;

        String col = "count(distinct " + targetCol + ")";
        String[] projection = new String[]{col};
        Cursor c = ctx.getContentResolver().query(MusicContract.musicUri, projection,
                queryText, queryArgs, null);
        if (c != null) {
            while (c.moveToNext()) {
                size = c.getInt(0);
                break;
            }
            c.close();
        }

        return size;
    }

    /**
     * Counts matching rows by fetching their _id values and reading the cursor's size.
     */
    public static int countRows(Context ctx, String queryText, String[] queryArgs) {
        int size = 0;

        String[] projection = new String[]{"_id"};
        Cursor c = ctx.getContentResolver().query(MusicContract.musicUri, projection,
                queryText, queryArgs, null);
        if (c != null) {
            size = c.getCount();
            c.close();
        }

        return size;
    }

    /**
     * Turns each cursor row into a MusicItemInfo and closes the cursor when done. Column indexes
     * are looked up once before the loop, and getColumnIndex returns -1 for a column the cursor
     * lacks. A row that throws while parsing is logged and skipped. A failure while moving the
     * cursor ends the loop, so callers get the rows read so far.
     */
    public static List<MusicItemInfo> readMusicItems(Context context, Cursor c) {
        if (c == null) {
            return new ArrayList<>();
        }

        List<MusicItemInfo> items = new ArrayList<>();
        Map<String, Integer> columnMaps = new HashMap<>();
        for (String col : MusicContract.musicColumns) {
            columnMaps.put(col, c.getColumnIndex(col));
        }

        boolean hasNext = false;
        try {
            hasNext = c.moveToFirst();
        } catch (Exception e) {
            SLogger.e("Cursor moveToFirst() failed", e);
        }
        while (hasNext) {
            try {
                MusicItemInfo item = new MusicItemInfo();
                item.id = c.getLong(columnMaps.get("_id"));
                item.ytVideoId = c.getString(columnMaps.get("yt_video_id"));
                item.isrc = c.getString(columnMaps.get("isrc"));
                item.sourceWebsiteUrl = c.getString(columnMaps.get("source_website_url"));
                item.poster = c.getString(columnMaps.get("poster"));
                item.title = c.getString(columnMaps.get("title"));
                item.track = c.getString(columnMaps.get("track"));
                item.artist = c.getString(columnMaps.get("singer"));
                item.genres = c.getString(columnMaps.get("genres"));
                item.albumName = c.getString(columnMaps.get("album_name"));
                item.mediaType = c.getInt(columnMaps.get("media_type"));
                item.duration = c.getString(columnMaps.get("duration"));
                item.durationOfMs = c.getInt(columnMaps.get("duration_ms"));
                item.deviceMediaId = c.getLong(columnMaps.get("device_media_id"));
                item.playCount = c.getInt(columnMaps.get("play_count"));
                item.playListId = c.getLong(columnMaps.get("play_list_id"));
                item.thirdTrackId = c.getString(columnMaps.get("third_track_id"));
                item.thirdArtistId = c.getString(columnMaps.get("artist_id"));
                item.thirdAlbumId = c.getString(columnMaps.get("album_id"));
                item.updateTime = c.getLong(columnMaps.get("update_time"));
                item.addLibTime = c.getLong(columnMaps.get("create_time"));
                item.isMetadataUpdated = c.getInt(columnMaps.get("metadata_updated")) == 1;
                item.isPodcast = c.getInt(columnMaps.get("is_podcast")) == 1;
                item.isHidden = c.getInt(columnMaps.get("is_hidden")) == 1;
                item.localFilePath = c.getString(columnMaps.get("file_path"));
                item.releaseDate = c.getString(columnMaps.get("release_date"));
                item.orderIndex = c.getInt(columnMaps.get("order_index"));
                item.resolution = c.getString(columnMaps.get("resolution"));
                item.src = c.getString(columnMaps.get("src"));
                item.srcType = c.getInt(columnMaps.get("src_type"));
                item.videoSourceId = c.getInt(columnMaps.get("video_source_id"));
                item.tbId = c.getLong(columnMaps.get("tb_id"));
                item.seasonNum = c.getInt(columnMaps.get("season_num"));
                item.episodeNum = c.getInt(columnMaps.get("episode_num"));
                item.isWatched = c.getInt(columnMaps.get("is_watched")) == 1;
                // These three columns are read in their own try block, so a failure on them still
                // keeps the rest of the row.
                try {
                    item.folder = c.getString(columnMaps.get("folder"));
                    item.size = c.getLong(columnMaps.get("size"));
                    item.createTime = c.getLong(columnMaps.get("create_time_1"));
                } catch (Exception e) {
                    Log.w("MusicDBHelper", "Optional fields missing", e);
                }
                // Metadata JSON that cannot be parsed is ignored, which leaves metadataInfo null.
                String metadata = c.getString(columnMaps.get("metadata"));
                if (!TextUtils.isEmpty(metadata)) {
                    try {
                        item.metadataInfo = new Gson().fromJson(metadata, VideoMetadataInfo.class);
                    } catch (Exception e) {
                    }
                }

                // This block repeats the fallbacks insertMusicItems applies when writing: the
                // folder comes from the file's parent, and src comes from the file path.
                if (TextUtils.isEmpty(item.folder) && !TextUtils.isEmpty(item.localFilePath)) {
                    item.folder = new File(item.localFilePath).getParent();
                }

                // The reported size is the file's current length on disk, which overrides the
                // stored size; File.length gives 0 for a missing file.
                if (!TextUtils.isEmpty(item.localFilePath)) {
                    item.size = new File(item.localFilePath).length();
                }

                if (TextUtils.isEmpty(item.src)) {
                    item.src = item.localFilePath;
                }

                // Only items of media type 0 use their own file as a poster.
                if (!TextUtils.isEmpty(item.localFilePath) && TextUtils.isEmpty(item.poster)) {
                    if (item.mediaType == 0) {
                        item.poster = item.localFilePath;
                    }
                }

                // Fills durationOfMs from getDurationOfMilliseconds when the stored value is 0.
                if (item.durationOfMs == 0 && item.getDurationOfMilliseconds() > 0) {
                    item.durationOfMs = item.getDurationOfMilliseconds();
                }

                item.appendSyncInfo(c);

                // For items that are not device media, deviceMediaId is recomputed with
                // MediaIdResolver from the source URL, replacing the stored value.
                if (!item.isDeviceMedia()) {
                    item.deviceMediaId = MediaIdResolver.fromUrl(item.sourceWebsiteUrl);
                }

                // Rows titled "system" are never returned. A row equal (by MusicItemInfo.equals)
                // to one already collected is dropped, so the first in cursor order wins. The
                // contains check scans the whole list, so cost grows with the square of the row
                // count.
                if (!"system".equals(item.title)) {
                    if (!items.contains(item)) {
                        items.add(item);
                    }
                }
            } catch (Exception e) {
                SLogger.e("Parse one item failed", e);
            }

            try {
                hasNext = c.moveToNext();
            } catch (Exception e) {
                SLogger.e("Cursor moveToNext() failed", e);
                hasNext = false;
            }
        }
        c.close();
        return items;
    }

    /**
     * Builds PlayListInfo objects from playlist rows. Third-party playlists take their song count
     * from number_songs; the others ask the provider registered for their type, which costs a
     * further query per playlist. A playlist with no stored artwork uses the poster of the first
     * item loaded through that provider. These provider calls use Framework.getContext() rather
     * than a passed context.
     */
    public static List<PlayListInfo> readPlayLists(Cursor c) {
        List<PlayListInfo> items = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                PlayListInfo item = new PlayListInfo();
                item.id = c.getLong(c.getColumnIndex("_id"));
                item.sourceWebsiteUrl = c.getString(c.getColumnIndex("source_website_url"));
                item.name = c.getString(c.getColumnIndex("name"));
                item.description = c.getString(c.getColumnIndex("description"));
                item.artworkUrl = c.getString(c.getColumnIndex("snapshot"));
                item.thirdPlaylistId = c.getString(c.getColumnIndex("yt_playlist_id"));
                item.sourceType = c.getInt(c.getColumnIndex("source_type"));
                item.orderType = c.getInt(c.getColumnIndex("order_type"));
                item.orderIndex = c.getInt(c.getColumnIndex("order_index"));
                item.isAlbum = c.getInt(c.getColumnIndex("is_album")) == 1;
                item.playlistMediaType = c.getInt(c.getColumnIndex("playlist_type"));
                item.playListType = item.isThirdPlaylist() ? PlayListType.THIRD : PlayListType.SELF;
                if (item.isThirdPlaylist()) {
                    item.songCount = c.getInt(c.getColumnIndex("number_songs"));
                } else {
                    item.songCount = PlaylistProviderRegistry.forType(item.playListType).count(Framework.getContext(), item);
                }

                if (TextUtils.isEmpty(item.artworkUrl)) {
                    List<MusicItemInfo> firstItems = PlaylistProviderRegistry.forType(item.playListType).loadItems(Framework.getContext(), item, 1);
                    if (!CollectionUtils.isEmpty(firstItems)) {
                        item.artworkUrl = firstItems.get(0).getPosterUrl();
                    }
                }

                item.appendSyncInfo(c);
                items.add(item);
            }
            c.close();
        }
        return items;
    }

    /**
     * Clears the stored play position of each item matching the condition; setWatchedByWhere calls
     * it on TaskExecutor.
     */
    private static void notifyMusicItems(Context context, String where, String[] whereArgs) {
        List<MusicItemInfo> musicItemInfos = getMusicItems(context, where, whereArgs);
        for (MusicItemInfo musicItemInfo : musicItemInfos) {
            PlayPositionStore.clearPlayPosition(musicItemInfo);
        }
    }


    /**
     * Builds one selection for media type 0 and another for any other value, which gets the media
     * type 2 conditions. Each filter has one placeholder, bound to ApiUrls.getYoutubeUrl()
     * followed by "%", so LIKE matches URLs with that prefix. Type 0 takes rows whose URL lacks
     * the prefix and that have neither a video source nor a file, plus type-0 local files and
     * type-0 video-source rows. The other branch takes prefix-matching rows without a video
     * source, plus type-2 local files without a video source and type-2 video-source rows.
     */
    public static Pair<String, String[]> buildMediaTypeFilter(int mediaType) {
        String filter = null;
        String[] filterArgs = null;
        filterArgs = new String[]{ApiUrls.getYoutubeUrl() + "%"};
        if (mediaType == 0) {
            filter = "((source_website_url not like ? AND video_source_id=0 AND file_path is null)" +
                    " OR (file_path is not null AND media_type=0)" +
                    " OR (video_source_id>0 AND media_type=0))";
        } else {
            filter = "((source_website_url like ? AND video_source_id=0)" +
                    " OR (file_path is not null AND video_source_id=0 AND media_type=2)" +
                    " OR (video_source_id>0 AND media_type=2))";
        }

        return new Pair<>(filter, filterArgs);
    }

    /**
     * Returns the matching row with the highest _id, because getMusicItems sorts by _id DESC, or
     * null when nothing matches.
     */
    public static MusicItemInfo findExistingItem(Context context, MusicItemInfo existItem) {
        MusicItemInfo ret = null;
        Pair<String, String[]> where = buildItemSelection(existItem);
        List<MusicItemInfo> items = getMusicItems(context, where.first, where.second);
        if (!CollectionUtils.isEmpty(items)) {
            ret = items.get(0);
        }
        return ret;
    }

    /**
     * Picks the first identifier the item has, in this order: _id, src with video source id, local
     * file path, video id, source URL, and finally title from getTrack. For example, an unsaved
     * item with src "/x.mp4" and videoSourceId 2 yields "src=? AND video_source_id=?" with args
     * "/x.mp4" and "2". Only the id branch has no args.
     */
    public static Pair<String, String[]> buildItemSelection(MusicItemInfo musicItemInfo) {
        String selection;
        String[] selectionArgs;
        if (musicItemInfo.id > 0) {
            selection = "_id=" + musicItemInfo.id;
            selectionArgs = null;
        } else if (musicItemInfo.hasValidSrc()) {
            selection = "src=? AND video_source_id=?";
            selectionArgs = new String[]{musicItemInfo.src, String.valueOf(musicItemInfo.videoSourceId)};
        } else if (!TextUtils.isEmpty(musicItemInfo.localFilePath)) {
            selection = "file_path=?";
            selectionArgs = new String[]{musicItemInfo.localFilePath};
        } else if (!TextUtils.isEmpty(musicItemInfo.ytVideoId)) {
            selection = "yt_video_id=?";
            selectionArgs = new String[]{musicItemInfo.ytVideoId};
        } else if (musicItemInfo.hasValidSourceSite()) {
            selection = "source_website_url=?";
            selectionArgs = new String[]{musicItemInfo.sourceWebsiteUrl};
        } else {
            selection = "title=?";
            selectionArgs = new String[]{musicItemInfo.getTrack()};
        }

        return new Pair<>(selection, selectionArgs);
    }
}
