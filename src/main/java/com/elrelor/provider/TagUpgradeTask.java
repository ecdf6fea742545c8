/*
 * Reads embedded tags from the audio files of stored music items. Where the tags add something, it
 * copies track, artist, album, genres and release date into the database. run selects rows that
 * have a file path and media_type 2, then skips items that are not music and files whose metadata
 * is missing or invalid. buildOperation gives at most one update per item, and all updates go out
 * as a single batch. MusicDBProvider runs it for upgrades from versions below 21.
 */
package com.elrelor.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.MetadataParser;
import com.torlabex.download.engine.util.MetadataParser.MusicParserMetadata;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.sync.SyncOperationBuilders;
import com.dalmelia.lib.logger.SLogger;

import java.util.ArrayList;
import java.util.List;

class TagUpgradeTask implements Runnable {

    // Returns null when the file's tags add nothing new to the stored item
    private ContentProviderOperation buildOperation(MusicItemInfo mii, MusicParserMetadata metadata) {
        ContentProviderOperation.Builder builder = SyncOperationBuilders.buildUpdate(MusicContract.contentUri);
        // Every field set below goes into this one update for the row with this id.
        builder.withSelection("_id=" + mii.id, null);

        boolean hasChanges = false;
        // Track is only replaced on items not yet metadata-updated. For example, stored A with tag
        // B gives B when isMetadataUpdated is false, and keeps A when it is true.
        if (!TextUtils.isEmpty(metadata.track) && !metadata.track.equals(mii.track) && !mii.isMetadataUpdated) {
            builder.withValue("track", metadata.track);
            hasChanges = true;
        }
        // Artist is also replaced on an updated item whose hasValidArtist is false.
        if (!TextUtils.isEmpty(metadata.artist) && !metadata.artist.equals(mii.artist)
                && (!mii.isMetadataUpdated || !mii.hasValidArtist())) {
            builder.withValue("singer", metadata.artist);
            hasChanges = true;
        }
        // Album follows the same rule as artist, using hasValidAlbum.
        if (!TextUtils.isEmpty(metadata.album) && !metadata.album.equals(mii.albumName)
                && (!mii.isMetadataUpdated || !mii.hasValidAlbum())) {
            builder.withValue("album_name", metadata.album);
            hasChanges = true;
        }
        // Genres only fill an updated item whose genres are empty.
        if (!TextUtils.isEmpty(metadata.genres) && !metadata.genres.equals(mii.genres) &&
                (!mii.isMetadataUpdated || TextUtils.isEmpty(mii.genres))) {
            builder.withValue("genres", metadata.genres);
            hasChanges = true;
        }
        // Release date ignores isMetadataUpdated: any non-empty tag value that differs replaces
        // it.
        if (!TextUtils.isEmpty(metadata.releaseDate) && !metadata.releaseDate.equals(mii.releaseDate)) {
            builder.withValue("release_date", metadata.releaseDate);
            hasChanges = true;
        }

        if (hasChanges) {
            return builder.build();
        }

        return null;
    }

    @Override
    public void run() {

        String selection = "file_path" + " is not null";
        // The selection becomes "file_path is not null AND media_type=2".
        selection += " AND " + "media_type" + "=" + 2;

        List<MusicItemInfo> items = MusicDbHelper.getMusicItems(Framework.getContext(), selection, null);
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        // All updates go into one list, unlike the chunked tasks, so one exception is caught and
        // logged for the whole batch.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (MusicItemInfo mii : items) {
            if (!mii.isMusic()) {
                continue;
            }

            // Each remaining item's file is parsed from disk, so this loop does file I/O for every
            // item.
            MusicParserMetadata metadata = MetadataParser.parse(mii.getLocalFilePath());
            if (metadata == null || !metadata.isValid()) {
                continue;
            }

            ContentProviderOperation operation = buildOperation(mii, metadata);
            if (operation != null) {
                operations.add(operation);
            }
        }

        // With no changes, applyBatch is not called at all.
        if (operations.size() > 0) {
            try {
                Context context = Framework.getContext();
                context.getContentResolver().applyBatch(context.getPackageName(), operations);
            } catch (Exception e) {
                SLogger.e("Upgrade21Task error", e);
            }
        }
    }
}
