package com.torlabex.download.engine.util;

import android.content.Context;
import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.DownloadItem;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download state of the library's items by page link: queued (pending), downloading,
 * downloaded, and downloaded by smart download (type 2). Lists that show the state register a
 * refresh callback.
 */
public class ListSorter {
    public interface RefreshCallback {
        void onRefresh();
    }

    private static final Set<String> pending = ConcurrentHashMap.newKeySet();
    private static final Set<String> downloading = ConcurrentHashMap.newKeySet();
    private static final Set<String> downloaded = ConcurrentHashMap.newKeySet();
    private static final Set<String> smartDownloaded = ConcurrentHashMap.newKeySet();
    private static final List<RefreshCallback> callbacks = new CopyOnWriteArrayList<>();

    public static void addRefreshCallback(RefreshCallback callback) {
        callbacks.add(callback);
    }

    public static void removeRefreshCallback(RefreshCallback callback) {
        callbacks.remove(callback);
    }

    private static void refresh() {
        for (RefreshCallback callback : callbacks) {
            callback.onRefresh();
        }
    }

    private static boolean has(Set<String> set, MusicItemInfo item) {
        return item != null && !TextUtils.isEmpty(item.sourceWebsiteUrl) && set.contains(item.sourceWebsiteUrl);
    }

    /**
     * The items are queued, in list order.
     */
    public static void sort(List<MusicItemInfo> items) {
        for (MusicItemInfo item : items) {
            if (!TextUtils.isEmpty(item.sourceWebsiteUrl) && !downloaded.contains(item.sourceWebsiteUrl)) {
                pending.add(item.sourceWebsiteUrl);
            }
        }
        refresh();
    }

    public static void onStart(DownloadItem item) {
        if (item.sourceWebSite != null) {
            pending.remove(item.sourceWebSite);
            downloading.add(item.sourceWebSite);
        }
        refresh();
    }

    /**
     * type 1 is a download the user asked for, 2 a smart download.
     */
    public static void onResult(DownloadItem item, boolean success, int type) {
        if (item.sourceWebSite != null) {
            downloading.remove(item.sourceWebSite);
            pending.remove(item.sourceWebSite);
            if (success) {
                (type == 2 ? smartDownloaded : downloaded).add(item.sourceWebSite);
            }
        }
        refresh();
    }

    public static void onDelete(DownloadItem item) {
        if (item.sourceWebSite != null) {
            pending.remove(item.sourceWebSite);
            downloading.remove(item.sourceWebSite);
            downloaded.remove(item.sourceWebSite);
            smartDownloaded.remove(item.sourceWebSite);
        }
        refresh();
    }

    public static boolean isPending(MusicItemInfo item) {
        return has(pending, item);
    }

    public static boolean isDownloading(MusicItemInfo item) {
        return has(downloading, item);
    }

    public static boolean isDownloaded(MusicItemInfo item) {
        return has(downloaded, item);
    }

    public static boolean isSmartDownloaded(MusicItemInfo item) {
        return has(smartDownloaded, item);
    }

    /**
     * Only files kept inside the app can still be saved to the phone's gallery.
     */
    public static boolean canSaveToPhone(MusicItemInfo item) {
        return item != null && DownloadManager.isInDownloadDir(item.getLocalFilePath());
    }

    /**
     * Forgets the states of finished downloads.
     */
    public static void cleanUp(Context context) {
        downloaded.clear();
        smartDownloaded.clear();
        refresh();
    }
}
