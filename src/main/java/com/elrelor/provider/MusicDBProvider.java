/*
 * Supplies the SQLite helper for a base database provider, backed by music.db at schema version
 * 34. A new database gets its tables from onCreate. An old database first runs any SQL lists
 * stored per version in a static map. Its tables and columns are then compared against an
 * in-memory schema built by onCreate, and anything missing is added. Finally, data-fill tasks are
 * queued on a background executor. The helper is created lazily once, using double-checked locking
 * on a volatile field.
 */
package com.elrelor.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlabex.download.engine.db.PlayListTable;
import com.torlabex.download.engine.db.SubtitleTable;
import com.torlabex.download.engine.db.DownloadTable;
import com.torlabex.download.engine.db.SongTable;
import com.torlabex.download.engine.db.LyricsTable;
import com.torlabex.download.engine.db.ClipTable;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.ArtistTable;
import com.torlabex.download.engine.db.AlbumTable;
import com.torlabex.download.engine.db.ChapterTable;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

import radio.RadioConstants;
import radio.RecentTable;
import radio.CountryTable;
import radio.SearchTable;
import favorite.FavoriteTable;
import favorite.IndexTable;
import sticker.StickerTable;
import vault.VaultUris;
import sync.cloud.CloudTaskTable;
import database.BaseDBProvider;

public class MusicDBProvider extends BaseDBProvider {
    // SQL statements to execute when upgrading from a given database version; tables and columns
    // that onCreate has and an old database lacks are added after them
    private static Map upgradeTasks = new HashMap<>();
    /**
     * volatile lets the double-checked creation in getDbHelper publish a fully built helper to
     * other threads.
     */
    private volatile SQLiteOpenHelper dbHelper;

    /**
     * onUpgrade reads this map with old version numbers as keys. Because get(i) boxes an int, keys
     * must be Integer objects, and each value must be a List of SQL strings.
     */
    static Map getUpgradeTasks() {
        return upgradeTasks;
    }

    @Override
    protected SQLiteOpenHelper getDbHelper() {
        // The outer check skips the lock once the helper exists. The inner check, inside the lock,
        // stops two threads from each creating a helper.
        if (dbHelper == null) {
            synchronized (this) {
                if (dbHelper == null) {
                    dbHelper = new DatabaseHelper(getContext());
                }
            }
        }
        return dbHelper;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Raising 34 makes SQLiteOpenHelper call onUpgrade with the stored and new versions
            // the next time the database is opened.
            super(context, "music.db", null, 34);
        }

        /**
         * Each statement runs on its own. A failure is logged with the old version, and the
         * statements after it still run.
         */
        private void executeSqlList(SQLiteDatabase db, List sqlList, int oldVersion) {
            for (String sql : (List<String>) sqlList) {
                try {
                    db.execSQL(sql);
                    SLogger.d("execute SQL success, sql: " + sql);
                } catch (Exception e) {
                    SLogger.eu("execute SQL error", e, new Object[]{"oldVersion", oldVersion});
                }
            }
        }

        /**
         * The checks are independent, not else-if. Upgrading from version 1 runs all five tasks in
         * order, from 25 only the duration and src tasks, and from 28 or later none. The tasks
         * write through the content resolver and ignore db.
         */
        private void runUpgradeTasks(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 2) {
                Runnable task = new MediaTypeUpgradeTask();
                // The tasks run one after another on the calling thread, so each one sees the
                // writes of the tasks before it.
                task.run();
            }
            if (oldVersion < 20) {
                Runnable task = new FilePathUpgradeTask();
                task.run();
            }
            if (oldVersion < 21) {
                Runnable task = new TagUpgradeTask();
                task.run();
            }
            if (oldVersion < 27) {
                Runnable task = new DurationUpgradeTask();
                task.run();
            }
            if (oldVersion < 28) {
                Runnable task = new SrcUpgradeTask();
                task.run();
            }
        }

        /**
         * Only forwards to runUpgradeTasks; onUpgrade is what hands it to the executor.
         */
        private void runUpgradeInBackground(SQLiteDatabase db, int oldVersion, int newVersion) {
            runUpgradeTasks(db, oldVersion, newVersion);
        }

        /**
         * Brings an old database to the current schema: builds the schema of onCreate in memory,
         * then creates each table the old database lacks and adds each column its tables lack.
         */
        private void addMissingTablesAndColumns(SQLiteDatabase db) {
            // create(null) opens a temporary in-memory database, which the finally block closes.
            SQLiteDatabase current = SQLiteDatabase.create(null);
            try {
                onCreate(current);
                // Lists user tables with their CREATE statements, skipping SQLite's internal
                // tables and android_metadata.
                Cursor tables = current.rawQuery("SELECT name, sql FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
                while (tables.moveToNext()) {
                    String table = tables.getString(0);
                    Set<String> oldColumns = columnsOf(db, table);
                    if (oldColumns.isEmpty()) {
                        executeSqlList(db, Collections.singletonList(tables.getString(1)), 0);
                        continue;
                    }
                    Cursor columns = current.rawQuery("PRAGMA table_info(" + table + ")", null);
                    while (columns.moveToNext()) {
                        String name = columns.getString(1);
                        if (!oldColumns.contains(name)) {
                            String defaultValue = columns.getString(4);
                            // For example, a missing column src of type TEXT with no default in
                            // table t gives ALTER TABLE t ADD COLUMN src TEXT. Only the type and
                            // the default are carried over, not other constraints.
                            executeSqlList(db, Collections.singletonList("ALTER TABLE " + table + " ADD COLUMN " + name + " "
                                    + columns.getString(2) + (defaultValue == null ? "" : " DEFAULT " + defaultValue)), 0);
                        }
                    }
                    columns.close();
                }
                tables.close();
            } finally {
                current.close();
            }
        }

        /**
         * Returns the column names the table has in db, or an empty set when the table is absent.
         */
        private static Set<String> columnsOf(SQLiteDatabase db, String table) {
            Set<String> names = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
            cursor.close();
            return names;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // addMissingTablesAndColumns replays this method on an in-memory database. So a table
            // or column added here also reaches upgraded databases, even without an entry in the
            // upgrade map.
            SongTable.createTable(db);
            PlayListTable.createPlayListTable(db);
            MusicContract.createTable(db);
            DownloadTable.createTable(db);
            RecentTable.createTable(db);
            RadioConstants.createTable(db);
            FavoriteTable.createTable(db);
            SubtitleTable.createTable(db);
            ArtistTable.createTable(db);
            AlbumTable.createTable(db);
            CountryTable.createTable(db);
            CloudTaskTable.createTable(db);
            VaultUris.createTable(db);
            SearchTable.createTable(db);
            LyricsTable.createTable(db);
            StickerTable.createTable(db);
            IndexTable.createTable(db);
            ClipTable.createTable(db);
            ChapterTable.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Keys run from oldVersion to newVersion - 1. For example, 30 to 34 reads the lists
            // for 30, 31, 32 and 33, skipping absent or empty ones.
            for (int i = oldVersion; i < newVersion; i++) {
                List sqlList = (List) MusicDBProvider.getUpgradeTasks().get(i);
                if (sqlList == null || sqlList.size() == 0) {
                    continue;
                }

                executeSqlList(db, sqlList, oldVersion);
                SLogger.d("Upgrade DB from version: " + i);
            }
            // Runs after the per-version SQL, so explicit migrations happen first and the schema
            // comparison adds whatever is still missing.
            addMissingTablesAndColumns(db);

            // The data-fill tasks go to the executor, so onUpgrade does not wait for them.
            TaskExecutor.execute(() -> {
                runUpgradeInBackground(db, oldVersion, newVersion);
            }, true);
            SLogger.d("Upgrade DB completed, oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        }
    }
}
