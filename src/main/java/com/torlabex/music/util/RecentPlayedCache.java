/*
 * Keeps two static lists, recently played music and recently played videos, each topped up from
 * the media table when it holds fewer than five items. scheduleRefresh registers a listener on the
 * music content URI and also starts an immediate background reload. Both paths end in
 * reloadRecent, which replaces the two lists and then posts HomeDataChangedEvent. The getters
 * return the current list references, which are empty until the first reload.
 */
package com.torlabex.music.util;

import app.playlist.provider.PlaylistProvider;
import app.playlist.provider.PlaylistProviderRegistry;

import android.content.Context;

import permission.PermissionUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.music.event.HomeDataChangedEvent;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class RecentPlayedCache {

    private static List recentMusic = new ArrayList<>();
    private static List recentVideos = new ArrayList<>();

    public static List getRecentMusic() {
        return recentMusic;
    }
    public static List getRecentVideos() {
        return recentVideos;
    }

    public static void scheduleRefresh() {
        // The listener is registered with the value 50 alongside the URI, and a change on that URI
        // later triggers onDelayedRefresh.
        ListenerRegistry.getInstance().register(Framework.getContext(),
                RecentPlayedCache::onDelayedRefresh,
                50,
                MusicContract.CONTENT_URI);

        TaskExecutor.execute(RecentPlayedCache::onBackgroundRefresh, true);
    }

    private static void onDelayedRefresh() {
        reloadRecent();
    }

    private static void onBackgroundRefresh() {
        reloadRecent();
    }

    private static List queryRecentMusic(Context context) {
        // Without media permission the result is an empty list and the provider is not queried.
        if (!PermissionUtils.hasMediaPermission(context)) {
            return new ArrayList();
        }

        List list;
        PlaylistProvider provider = PlaylistProviderRegistry.forType(PlayListType.RECENT_PLAYED);
        list = provider.loadItems(context, new PlayListInfo(), 0);
        // Topping up only happens below five items. For example, with 3 recent items up to 20 rows
        // are fetched, the ones already in the list are dropped, and the rest are appended, so the
        // list can reach 23.
        if (list.size() < 5) {
            // Top up with other music items
            List moreItems = MediaRecordDb.getMusicItems(
                    context,
                    "media_type=2 AND video_source_id==0 AND is_hidden=0",
                    null,
                    20
            );
            // removeAll relies on the items' equals to drop duplicates of entries already in the
            // list.
            moreItems.removeAll(list);
            if (!CollectionUtils.isEmpty(moreItems)) {
                list.addAll(moreItems);
            }
        }
        return list;
    }

    private static List queryRecentVideos(Context context) {
        if (!PermissionUtils.hasMediaPermission(context)) {
            return new ArrayList();
        }

        List list;
        PlaylistProvider provider = PlaylistProviderRegistry.forType(PlayListType.RECENT_PLAYED_VIDEO);
        list = provider.loadItems(context, new PlayListInfo(), 0);
        // Follows the music path, but the filter here is media_type=0.
        if (list.size() < 5) {
            // Top up with other video items
            List moreItems = MediaRecordDb.getMusicItems(
                    context,
                    "media_type=0 AND video_source_id=0 AND is_hidden=0",
                    null,
                    20
            );
            moreItems.removeAll(list);
            if (!CollectionUtils.isEmpty(moreItems)) {
                list.addAll(moreItems);
            }
        }
        return list;
    }

    private static void reloadRecent() {
        // Assigns new list objects, so a caller still holding an old list keeps the old contents.
        recentMusic = queryRecentMusic(Framework.getContext());
        recentVideos = queryRecentVideos(Framework.getContext());
        // The event is posted only after both lists have been replaced.
        EventBus.getDefault().post(new HomeDataChangedEvent());
    }
}
