package com.elrelor.provider;

import android.content.Context;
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

import java.util.HashMap;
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
    // SQL statements to execute when upgrading from a given database version
    private static Map upgradeTasks = new HashMap<>();
    private SQLiteOpenHelper dbHelper;

    static Map getUpgradeTasks() {
        return upgradeTasks;
    }

    @Override
    protected SQLiteOpenHelper getDbHelper() {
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
            super(context, "music.db", null, 34);
        }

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

        private void runUpgradeTasks(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 2) {
                Runnable task = new MediaTypeUpgradeTask();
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

        private void runUpgradeInBackground(SQLiteDatabase db, int oldVersion, int newVersion) {
            runUpgradeTasks(db, oldVersion, newVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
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
            for (int i = oldVersion; i < newVersion; i++) {
                List sqlList = (List) MusicDBProvider.getUpgradeTasks().get(i);
                if (sqlList == null || sqlList.size() == 0) {
                    continue;
                }

                executeSqlList(db, sqlList, oldVersion);
                SLogger.d("Upgrade DB from version: " + i);
            }

            TaskExecutor.execute(() -> {
                runUpgradeInBackground(db, oldVersion, newVersion);
            }, true);
            SLogger.d("Upgrade DB completed, oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        }
    }
}
