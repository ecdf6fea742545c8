/*
 * Writes one sync task row into cloud_task through the ContentResolver. Cloud storage info is
 * stored as Gson JSON, and add_time is the current wall-clock time in milliseconds.
 */
package sync.cloud;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.torlabex.whatsapp.sticker.sync.db.SyncTaskDataInfo;

public abstract class CloudTaskWriter {

    public static void insertTask(Context context, SyncTaskDataInfo item) {
        ContentValues values = new ContentValues();
        values.put("unique_id", item.itemUniqueId);
        values.put("task_type", item.syncTaskType);
        values.put("reference_file_path", item.referenceFilePath);
        // Gson writes a null cloudStorageInfo as the text "null", not as SQL NULL.
        values.put("cloud_info", new Gson().toJson(item.cloudStorageInfo));
        values.put("sync_item_type", item.syncItemType);
        values.put("add_time", System.currentTimeMillis());
        context.getContentResolver().insert(CloudTaskTable.CONTENT_URI, values);
    }
}
