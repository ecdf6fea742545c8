/*
 * Copies each item's local file path into the src column when the path is absolute. It reads rows
 * whose file_path is not null and builds one update per qualifying item. Updates are applied in
 * batches of 30 to the provider at the package-name authority. Each batch size is logged, and the
 * task continues after a failed batch. MusicDBProvider runs it for upgrades from versions below
 * 28.
 */
package com.elrelor.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.sync.SyncOperationBuilders;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;

import java.util.ArrayList;
import java.util.List;

class SrcUpgradeTask implements Runnable {

    @Override
    public void run() {
        // The SQL filter runs first; the loop below filters again on the item's localFilePath
        // field.
        String where = "file_path is not null";
        List<MusicItemInfo> items = MusicDbHelper.getMusicItems(Framework.getContext(), where, null);
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        List<List<MusicItemInfo>> lists = ActivityUtils.splitList(items, 30);
        for (List<MusicItemInfo> list : lists) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (MusicItemInfo mii : list) {
                // Reads the field localFilePath directly, unlike the getter used by the other
                // tasks. Only paths that start with "/" are copied: /storage/x.mp3 is written,
                // while an empty or relative path is skipped.
                if (TextUtils.isEmpty(mii.localFilePath) || !mii.localFilePath.startsWith("/")){
                    continue;
                }

                ContentProviderOperation.Builder operation = SyncOperationBuilders.buildUpdate(MusicContract.contentUri);
                operation.withValue("src", mii.localFilePath);
                operation.withSelection("_id=" + mii.id, null);
                operations.add(operation.build());
            }

            try {
                Context context = Framework.getContext();
                context.getContentResolver().applyBatch(context.getPackageName(), operations);
                // The logged count is the number of operations in this chunk, and is 0 when every
                // item was skipped.
                SLogger.d("fill src, size: " + operations.size());
            } catch (Exception e) {
                // The tag says Upgrade31Task, not this class name.
                SLogger.e("Upgrade31Task error", e);
            }
        }
    }
}
