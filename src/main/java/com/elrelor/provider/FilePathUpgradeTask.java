/*
 * Writes each item's local file path into the file_path column, for items linked to device media.
 * Only paths that are non-empty and exist on disk are written. Items are handled in chunks of 30,
 * and each chunk is applied as one batch to the provider at the package-name authority. A failing
 * batch is logged and the later chunks still run. MusicDBProvider runs this task in the background
 * for upgrades from versions below 20.
 */
package com.elrelor.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.sync.SyncOperationBuilders;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FilePathUpgradeTask implements Runnable {
    @Override
    public void run() {
        // Only rows with device_media_id above 0 are read; all other rows are left unchanged.
        List<MusicItemInfo> items = MusicDbHelper.getMusicItems(Framework.getContext(), "device_media_id>0", null);
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        List<List<MusicItemInfo>> lists = ActivityUtils.splitList(items, 30);
        for (List<MusicItemInfo> list : lists) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (MusicItemInfo mii : list) {
                String localFilePath = mii.getLocalFilePath();
                // Empty or missing paths are skipped, so this task never writes a path whose file
                // was absent when it checked.
                if (TextUtils.isEmpty(localFilePath) || !new File(localFilePath).exists()) {
                    continue;
                }

                Uri uri = MusicContract.contentUri;
                ContentProviderOperation.Builder operation = SyncOperationBuilders.buildUpdate(uri);
                operation.withValue("file_path", localFilePath);
                // The update targets one row by id and writes the value that getLocalFilePath
                // returned for that item.
                operation.withSelection("_id=" + mii.id, null);
                operations.add(operation.build());
            }

            try {
                Context context = Framework.getContext();
                // A chunk in which every item was skipped still calls applyBatch, with an empty
                // list.
                context.getContentResolver().applyBatch(context.getPackageName(), operations);
            } catch (Exception e) {
                // The log tag says Upgrade20Task, which matches the version-20 branch that runs
                // this class.
                SLogger.e("Upgrade20Task error", e);
            }
        }
    }
}
