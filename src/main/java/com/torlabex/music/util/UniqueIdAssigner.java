/*
 * Finds playlist rows and media rows whose unique_id is null and gives each one a newly generated
 * id, sending one batch per table through the content resolver. Playlists are processed before
 * media items. An exception from a batch is ignored, so rows that did not get an id still have a
 * null unique_id and match the query on a later call.
 */
package com.torlabex.music.util;

import time.TimeUtils;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListTable;
import com.torlabex.whatsapp.sticker.sync.SyncOperationBuilders;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class UniqueIdAssigner {

    /**
     * Scan missing unique-id items and assign the id for them
     */
    public static void assignUniqueIds(Context context) {
        assignPlaylistUniqueIds(context);
        assignMusicUniqueIds(context);
    }

    private static void assignMusicUniqueIds(Context context) {
        List<MusicItemInfo> musicItemInfos = MediaRecordDb.getMusicItems(
                context,
                "unique_id is null",
                null
        );
        // A null or empty result returns early, so no empty batch is sent.
        if (CollectionUtils.isEmpty(musicItemInfos)) {
            return;
        }

        ArrayList<ContentProviderOperation> cpos = new ArrayList<>();
        // One timestamp is shared by the whole batch. Adding the row id gives each row its own
        // last_modify_time; for example, ids 3 and 8 at 1000 seconds give 1003 and 1008.
        long timeInSeconds = TimeUtils.currentTimeSeconds();
        for (MusicItemInfo item : musicItemInfos) {
            ContentProviderOperation.Builder builder =
                    SyncOperationBuilders.buildUpdate(MusicContract.CONTENT_URI);
            // A new id is generated for each row.
            builder.withValue("unique_id", ActivityUtils.generateUniqueId());
            builder.withValue("last_modify_time", item.id + timeInSeconds);
            // Each operation updates only the row with the matching _id.
            builder.withSelection("_id=" + item.id, null);
            cpos.add(builder.build());
        }
        try {
            // The batch is sent to the authority named by the package name and applies to the
            // music content URI.
            context.getContentResolver().applyBatch(
                    context.getPackageName(),
                    cpos
            );
        } catch (Exception ignored) {
        }
    }

    private static void assignPlaylistUniqueIds(Context context) {
        List<PlayListInfo> playLists = MediaRecordDb.queryPlayLists(
                context,
                "unique_id is null",
                null
        );
        if (CollectionUtils.isEmpty(playLists)) {
            return;
        }

        ArrayList<ContentProviderOperation> cpos = new ArrayList<>();
        // Uses the same timestamp scheme as for media items, with playlist ids.
        long timeInSeconds = TimeUtils.currentTimeSeconds();
        for (PlayListInfo item : playLists) {
            ContentProviderOperation.Builder builder =
                    SyncOperationBuilders.buildUpdate(PlayListTable.playListUri);
            builder.withValue("unique_id", ActivityUtils.generateUniqueId());
            builder.withValue("last_modify_time", item.id + timeInSeconds);
            builder.withSelection("_id=" + item.id, null);
            cpos.add(builder.build());
        }
        try {
            context.getContentResolver().applyBatch(
                    context.getPackageName(),
                    cpos
            );
        } catch (Exception ignored) {
        }
    }
}
