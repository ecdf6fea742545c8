/*
 * Refreshes remote catalogs and tidies the local music database on an asynchronous run at home
 * runtime. It refreshes store, category and share data, and the DeezerApi lists when YTM search is
 * supported. It then runs database maintenance, loads search history and removes duplicate recent
 * rows. In the main process the constructor also registers a non-exported receiver that cleans
 * caches whenever the library sync-completed action arrives.
 */
package app.init.tasks2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import app.chapter.ChapterLoader;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.deezer.DeezerApi;
import com.galvalia.music.base.util.MusicShareUtil;
import com.galvalia.music.base.util.SpotifyCategoryHelper;
import com.torlabex.download.engine.db.CacheCleaner;
import com.torlabex.download.engine.db.DbMaintenance;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import history.SearchHistoryStore;

class MusicCacheInitTask extends InitTask {
    public MusicCacheInitTask(Context context) {
        super(context);

        if (ThreadUtils.isMainProcess(context)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.torlabex.action.lib.sync.completed");
            SyncCompletedReceiver receiver = new SyncCompletedReceiver();
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Reads every row with video_source_id=0 and keys each one by track plus ytVideoId; a recent
     * row is deleted only when a non-recent row has the same key. Example: playlist 5 holds track
     * "x" with video "v1", and the recent list also holds "x"/"v1". Both give the key "xv1", so
     * the recent row is deleted, while a recent row with no twin elsewhere stays.
     */
    private void removeDuplicateRecent() {
        Set<String> goodSet = new HashSet<>();
        List<MusicItemInfo> allItems = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MusicContract.contentUri, MusicContract.projection,
                "video_source_id=0", null, null);
        // A null cursor leaves allItems empty, so nothing is deleted.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MusicItemInfo itemInfo = new MusicItemInfo();
                itemInfo.id = cursor.getInt(cursor.getColumnIndex("_id"));
                itemInfo.track = cursor.getString(cursor.getColumnIndex("track"));
                itemInfo.ytVideoId = cursor.getString(cursor.getColumnIndex("yt_video_id"));
                itemInfo.playListId = cursor.getInt(cursor.getColumnIndex("play_list_id"));
                allItems.add(itemInfo);
            }
            cursor.close();
        }
        // items of the recent list carry Integer.MAX_VALUE as play list id
        for (MusicItemInfo itemInfo : allItems) {
            // The first pass collects keys only from non-recent rows, so two recent rows that
            // match only each other are both kept.
            if (itemInfo.playListId != Integer.MAX_VALUE) {
                goodSet.add(itemInfo.track + itemInfo.ytVideoId);
            }
        }

        for (MusicItemInfo itemInfo : allItems) {
            if (itemInfo.playListId != Integer.MAX_VALUE) {
                continue;
            }

            String key = itemInfo.track + itemInfo.ytVideoId;
            if (goodSet.contains(key)) {
                String where = "_id=" + itemInfo.id;
                // Each match is deleted by its own call, selected by _id.
                context.getContentResolver().delete(MusicContract.contentUri, where, null);
                SLogger.d("delete invalid recent item, track: " + itemInfo.getTrack());
            }
        }
    }

    private void refreshDeezerCategories() {
        long lastRefreshTime = SharePreferenceManager.getAnchor("key_deezer_refresh_time");
        long passed = System.currentTimeMillis() - lastRefreshTime;
        // The window is 2*7*24*3600*1000 = 1,209,600,000 ms (14 days), which still fits in an int.
        // A stored time of 0 or less always refreshes. A refresh 3 days ago leaves passed below
        // the window, so the method returns.
        if (lastRefreshTime > 0 && passed < 2 * 7 * 24 * 3600 * 1000) {
            return;
        }

        // sync categories
        DeezerApi.fetchRadioCategories(new TApiListener() {
            public void onLoaded(List result) {
                // A success of either request resets the anchor, so one success postpones both
                // requests for 14 days; errors leave the anchor as it is, and the next run tries
                // again.
                SharePreferenceManager.saveAnchor("key_deezer_refresh_time", System.currentTimeMillis());
                SLogger.d("refresh radio category success, size: " + result.size());
            }

            @Override
            public void onError(String code, int requestType, String detailData) {
                SLogger.e("refresh radio category error");
            }

            @Override
            public void onSuccess(Object result) {
                onLoaded((List) result);
            }
        });

        DeezerApi.fetchTopRadios(0, new TApiListener() {
            public void onLoaded(List result) {
                SharePreferenceManager.saveAnchor("key_deezer_refresh_time", System.currentTimeMillis());
                SLogger.d("refresh top radio list success, size: " + result.size());
            }

            @Override
            public void onError(String code, int requestType, String detailData) {
                SLogger.e("refresh top radio list error");
            }

            @Override
            public void onSuccess(Object result) {
                onLoaded((List) result);
            }
        });
    }

    @Override
    protected int getRuntime() {
        return TaskRuntime.home.getValue();
    }

    @Override
    protected void run(TaskRuntime runtime) {
        YTStoreHelper.refresh();

        // sync spotify categories
        SpotifyCategoryHelper.refreshCategories(0, false);
        SpotifyCategoryHelper.refreshCategories(1, false);

        // sync deezer categories
        if (Framework.getConfig().supportYTMSearch()) {
            // The DeezerApi lists are then refreshed only once the 14-day window has passed or no
            // refresh was recorded.
            refreshDeezerCategories();
        }

        MusicShareUtil.refresh();
        DbMaintenance.run(context);
        SearchHistoryStore.load(context);

        // remove the duplicate recent items
        removeDuplicateRecent();

        ChapterLoader.installPlayListener();
    }

    @Override
    public String getName() {
        return "MusicCacheInitTask";
    }

    @Override
    protected boolean isRequired() {
        return true;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    private static class SyncCompletedReceiver extends BroadcastReceiver {
        private static void clearCaches() {
            CacheCleaner.clean(Framework.getContext());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The cleanup runs through TaskExecutor.execute instead of inside onReceive, and uses
            // Framework.getContext rather than the receiver's context.
            TaskExecutor.execute(() -> clearCaches());
        }
    }
}
