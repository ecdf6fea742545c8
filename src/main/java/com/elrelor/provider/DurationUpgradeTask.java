/*
 * Copies each stored music item's duration into the duration_ms column. It reads every item, skips
 * those with zero duration, and sends one content-provider batch per chunk of 30 items. Batches go
 * to the provider whose authority is the package name. A failing batch is logged and the remaining
 * chunks still run. MusicDBProvider runs this task in the background when upgrading from a version
 * below 27.
 */
package com.elrelor.provider;

import android.content.ContentProviderOperation;
import android.content.Context;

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

class DurationUpgradeTask implements Runnable {
    @Override
    public void run() {
        List<MusicItemInfo> items = MusicDbHelper.getMusicItems(Framework.getContext(), null, null);
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        // Each chunk becomes its own batch, so an exception only drops the updates of that chunk.
        List<List<MusicItemInfo>> lists = ActivityUtils.splitList(items, 30);
        for (List<MusicItemInfo> list : lists) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (MusicItemInfo mii : list) {
                // A zero duration means there is nothing to copy, so the row is left as it is.
                if (mii.getDurationOfMilliseconds() == 0) {
                    continue;
                }

                ContentProviderOperation.Builder operation = SyncOperationBuilders.buildUpdate(MusicContract.contentUri);
                operation.withValue("duration_ms", mii.getDurationOfMilliseconds());
                // The selection matches the single row with this item's id.
                operation.withSelection("_id=" + mii.id, null);
                operations.add(operation.build());
            }

            try {
                Context context = Framework.getContext();
                // The package name is used as the authority, so the batch goes to this app's
                // provider that is registered under that name. A chunk whose items were all
                // skipped still calls applyBatch, with an empty list.
                context.getContentResolver().applyBatch(context.getPackageName(), operations);
            } catch (Exception e) {
                SLogger.e("Upgrade20Task error", e);
            }
        }
    }
}
