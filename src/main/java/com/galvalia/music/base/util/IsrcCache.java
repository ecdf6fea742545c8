/*
 * Keeps an in-memory set of the ISRC codes of music rows whose play_list_id is at least 0 and not
 * Integer.MAX_VALUE, so that containsIsrc can answer without touching the database. The set is
 * rebuilt on a TaskExecutor thread and swapped in whole through the volatile field, so readers see
 * either the old set or the new one, never one being filled. Each swap is announced with a local
 * broadcast. scheduleReload loads once and registers reloadCache with ListenerRegistry for
 * MusicContract.CONTENT_URI.
 */
package com.galvalia.music.base.util;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class IsrcCache {
    /**
     * Replaced, never changed after it is assigned; only loadIsrcs assigns it.
     */
    private static volatile Set isrcSet = new HashSet();

    public static void reloadCache() {
        loadIsrcsAsync();
    }

    public static boolean containsIsrc(String isrc) {
        // Null or empty codes are never members.
        if (TextUtils.isEmpty(isrc)) {
            return false;
        }

        return isrcSet.contains(isrc);
    }

    public static void scheduleReload() {
        loadIsrcsAsync();
        // The throttled runnable reloads the cache again, on a background thread, each time
        // ListenerRegistry fires it for the music content URI.
        ListenerRegistry.getInstance().register(Framework.getContext(), new ListenerRegistry.ThrottledRunnable(5) {
            @Override
            public void run() {
                IsrcCache.reloadCache();
            }
        }, MusicContract.CONTENT_URI);
    }

    private static void loadIsrcs() {
        // Rows with a negative play_list_id, or one equal to Integer.MAX_VALUE, are left out of
        // the set.
        List<MusicItemInfo> musicItemInfos = MusicDbHelper.getMusicItems(Framework.getContext(), "play_list_id!=2147483647 AND play_list_id>=0", null);
        // A null or empty result keeps the previous set and sends no broadcast, so the cache is
        // never emptied by this path.
        if (!CollectionUtils.isEmpty(musicItemInfos)) {
            Set newSet = new HashSet();
            for (MusicItemInfo musicItemInfo : musicItemInfos) {
                if (!TextUtils.isEmpty(musicItemInfo.isrc)) {
                    newSet.add(musicItemInfo.isrc);
                }
            }
            isrcSet = newSet;
            notifyCacheChanged();
        }
    }

    private static void notifyCacheChanged() {
        final Intent intent = new Intent();
        intent.setAction("com.torlabex.action.music.cache.changed");
        intent.setPackage(Framework.getContext().getPackageName());
        LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(intent);
    }

    private static void loadIsrcsAsync() {
        TaskExecutor.execute(() -> loadIsrcs());
    }
}
