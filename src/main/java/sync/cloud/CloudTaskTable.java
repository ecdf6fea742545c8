/*
 * Schema for the cloud_task table behind a content URI under BaseConstants.AUTHORITY: the column
 * list used for queries and the CREATE TABLE statement that createTable runs.
 */
package sync.cloud;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

public abstract class CloudTaskTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/cloud_task");
    /**
     * task_type is in the table but not in this projection, so queries that use it do not return
     * that column.
     */
    public static String[] PROJECTION = {
            _ID,
            "unique_id",
            "sync_item_type",
            "reference_file_path",
            "cloud_info",
            "add_time",
    };

    public static String getCreateTableSql() {
        StringBuilder clouds = new StringBuilder();
        // IF NOT EXISTS lets createTable run against an existing database without error, but it
        // will not add columns to a table that already exists.
        clouds.append("create table IF NOT EXISTS cloud_task(");
        clouds.append(_ID).append(" integer primary key,");
        clouds.append("unique_id").append(" text,");
        clouds.append("cloud_info").append(" text,");
        clouds.append("sync_item_type").append(" text,");
        clouds.append("reference_file_path").append(" text,");
        // Rows inserted without task_type get -1.
        clouds.append("task_type").append(" integer DEFAULT -1,");
        clouds.append("add_time").append(" long)");

        return clouds.toString();
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(getCreateTableSql());
    }
}
