/*
 * Backfills the src column of music rows from their local file path. At home runtime it loads
 * every row whose src is null but whose file_path is set. It builds one update per row, keyed by
 * its _id, and applies them all in one batch through the content resolver.
 */
package app.init.tasks2;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.sync.SyncOperationBuilders;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.library.base.init.InitTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 修复Src字段数据
 */
class FixSrcValueTask extends InitTask {
    public FixSrcValueTask(Context context) {
        super(context);
    }

    @Override
    protected int getRuntime() {
        return TaskRuntime.home.getValue();
    }

    @Override
    protected void run(TaskRuntime runtime) {
        List<MusicItemInfo> itemList = MusicDbHelper.getMusicItems(context, "src is null AND file_path is not null", null);
        if (CollectionUtils.isEmpty(itemList)) {
            return;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for(MusicItemInfo itemInfo : itemList) {
            // The query only filters out null paths, so an empty localFilePath can still arrive
            // here; it is skipped rather than written into src.
            if (TextUtils.isEmpty(itemInfo.localFilePath)) {
                continue;
            }

            ContentProviderOperation.Builder builder = SyncOperationBuilders.buildUpdate(MusicContract.contentUri);
            builder.withValue("src", itemInfo.localFilePath);
            builder.withSelection("_id=" + itemInfo.id, null);
            operations.add(builder.build());
        }

        try {
            // The batch goes to the provider whose authority is the package name. A failure is
            // logged and the rows keep a null src, so the same query picks them up again on a
            // later run.
            context.getContentResolver().applyBatch(context.getPackageName(), operations);
        } catch (Exception e) {
            SLogger.e("fix src value error", e);
        }
    }

    @Override
    protected boolean isRequired() {
        return true;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }
}
