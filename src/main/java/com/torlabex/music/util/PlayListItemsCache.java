/*
 * Keeps one in-memory item list per playlist id, loaded on a background executor through the
 * provider for the playlist's type. The list is reloaded each time the music content URI reports a
 * change. Instances are shared through a static map keyed by the id as a string. destroy removes
 * the instance and its listener, so a later getInstance builds a fresh one. addItem and removeItem
 * write to the database and show a toast; the list itself changes only through the reload that the
 * listener triggers.
 */
package com.torlabex.music.util;

import app.playlist.provider.PlaylistProvider;
import app.playlist.provider.PlaylistProviderRegistry;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import toast.ToastUtils;
import res.AppStrings;

public class PlayListItemsCache {
    /**
     * Null until the first background load finishes. It is replaced as a whole on the executor
     * thread.
     */
    private List items;
    private PlayListInfo playList;
    /**
     * Held in a field so that destroy unregisters the same Runnable that the constructor
     * registered.
     */
    private Runnable refreshTask = this::onRefreshTick;

    private static Map instances = new HashMap();

    public static PlayListItemsCache getInstance(PlayListInfo playListInfo) {
        // Two PlayListInfo objects with the same id share one instance, which keeps the first
        // object it was created with.
        String key = String.valueOf(playListInfo.id);
        PlayListItemsCache instance = (PlayListItemsCache) instances.get(key);
        if (instance == null) {
            instance = new PlayListItemsCache(playListInfo);
            instances.put(key, instance);
        }
        return instance;
    }

    private PlayListItemsCache(PlayListInfo playList) {
        this.playList = playList;
        scheduleLoad();
        // Registration follows the first scheduled load, so later changes to the content URI call
        // onRefreshTick.
        ListenerRegistry.getInstance().register(Framework.getContext(), refreshTask, MusicContract.CONTENT_URI);
    }

    private void onRefreshTick() {
        scheduleLoad();
    }

    private void loadItems() {
        PlaylistProvider provider = PlaylistProviderRegistry.forType(playList.playListType);
        // With no provider for this type, the items are left as they were.
        if (provider == null) {
            return;
        }
        items = provider.loadItems(Framework.getContext(), playList, 0);
    }

    public void onDataChanged() {
    }

    private void scheduleLoad() {
        TaskExecutor.execute(this::loadItems);
    }

    public void addItem(MusicItemInfo item) {
        List<MusicItemInfo> items = new ArrayList<>();
        items.add(item);
        MediaRecordDb.insertItemsIntoPlaylist(Framework.getContext(), playList.id, items);
        ToastUtils.makeText(Framework.getContext(), AppStrings.addedToPlaylist).show();
    }

    public boolean containsItem(MusicItemInfo item) {
        // Returns false for a null or empty list, which includes the time before the first load
        // finishes.
        if (CollectionUtils.isEmpty(items)) {
            return false;
        }
        // Matching uses MusicItemInfo.equals against the last loaded list.
        return items.contains(item);
    }

    public void destroy() {
        instances.remove(String.valueOf(playList.id));
        ListenerRegistry.getInstance().unregister(Framework.getContext(), refreshTask);
    }

    public void removeItem(MusicItemInfo item) {
        // Sets the caller's item id to -1 before the delete call, which changes the object passed
        // in.
        item.id = -1;
        MediaRecordDb.deletePlaylistItem(Framework.getContext(), playList.id, item);
        ToastUtils.makeText(Framework.getContext(), AppStrings.removedFromPlaylist).show();
    }
}
