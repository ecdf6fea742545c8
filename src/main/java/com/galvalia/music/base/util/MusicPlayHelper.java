/*
 * Entry points for starting music playback. Most play methods resolve or build a PlayQueue, stamp
 * the item's queueSourceUniqueId with that queue's id, register the pair with PlayQueueManager,
 * and ask PlayerUtils to start playback with optional extras. The position variants insert the
 * queue instead. A static listener records each item that starts playing in music mode as the last
 * played item. That item is kept in a static field and persisted as JSON through CacheManager on a
 * background task, so getLastPlayed can restore it later.
 */
package com.galvalia.music.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvalia.music.base.queue.MusicMixQueueSource;
import com.galvalia.music.base.queue.PlaylistQueueSource;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.CacheManager;
import com.dalmelia.lib.uitls.TaskExecutor;

import player.PlaybackListenerAdapter;
import player.PlayerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MusicPlayHelper {
    /**
     * In-memory copy of the last played item. getLastPlayed fills it lazily from the cache, and
     * saveLastPlayed overwrites it.
     */
    private static MusicItemInfo lastPlayedItem;

    static {
        // This runs once, when the class is initialized, so last-played tracking only begins after
        // some code first uses MusicPlayHelper; the listener is never removed.
        MediaPlayer.getInstance().addPlayerListener(new PlaybackListenerAdapter() {
            @Override
            public void onPlay(MusicItemInfo musicItemInfo) {
                if (MediaPlayer.getInstance().isMusicMode()) {
                    notifyPlayed(musicItemInfo);
                }
            }
        });
    }

    static void notifyPlayed(MusicItemInfo itemInfo) {
        saveLastPlayed(itemInfo);
    }

    /**
     * When the context is an Activity, its launching Intent is cached under the playlist name and
     * that name is stored as intentKey. Otherwise intentKey stays unset.
     */
    private static PlaylistQueueSource.PlaylistQueueData createPlaylistData(Context context, String name, List items, int firstIndex) {
        PlaylistQueueSource.PlaylistQueueData queueData = new PlaylistQueueSource.PlaylistQueueData();
        queueData.name = name;
        queueData.items = items;
        if (context instanceof Activity) {
            queueData.intentKey = name;
            ObjectCache.putCachedObject(name, ((Activity) context).getIntent());
        }
        return queueData;
    }

    public static boolean isInQueue(MusicItemInfo itemInfo) {
        // An item counts as queued if either a live queue source or saved queue data exists for
        // it.
        PlayQueue playQueue = PlayQueueManager.getInstance().getQueueSource(itemInfo);
        if (playQueue != null) return true;

        return PlayQueueManager.getInstance().getQueueData(itemInfo) != null;
    }

    private static void persistLastPlayed(MusicItemInfo itemInfo) {
        // Only fields marked with @Expose are written. getLastPlayed reads with a plain Gson, so
        // any field without the annotation comes back at its default value.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String value = gson.toJson(itemInfo);
        CacheManager.getInstance().putString("key_last_music_play_item", value);
    }

    public static MusicItemInfo getLastPlayed() {
        // A parse error or any other exception is swallowed, leaving lastPlayedItem null unless it
        // was already set, so callers must handle a null result.
        if (lastPlayedItem != null) return lastPlayedItem;
        try {
            String lastItemJson = CacheManager.getInstance().getString("key_last_music_play_item");
            if (!TextUtils.isEmpty(lastItemJson)) {
                Gson gson = new Gson();
                lastPlayedItem = gson.fromJson(lastItemJson, MusicItemInfo.class);
            }
        } catch (Exception e) {
            // ignore
        }
        return lastPlayedItem;
    }

    public static void playSingle(Context context, MusicItemInfo itemInfo) {
        playWithQueue(context, itemInfo, null);
    }

    public static void playWithQueue(Context context, MusicItemInfo itemInfo, Bundle extraData) {
        // An item with no queue source is given the unique id of a mix queue built from it, and
        // the queue source is then fetched again for startPlayback.
        if (itemInfo.getQueueSource() == null) {
            itemInfo.queueSourceUniqueId = new MusicMixQueueSource(itemInfo).getUniqueId();
        }
        startPlayback(context, itemInfo, itemInfo.getQueueSource(), extraData);
    }

    public static void playList(Context context, String name, MusicItemInfo startItem, List itemInfoList) {
        playListWithBundle(context, name, startItem, itemInfoList, null);
    }

    public static void playListWithBundle(Context context, String name, MusicItemInfo startItem, List itemInfoList, Bundle extraData) {
        PlayQueue playQueue;
        int startIndex = 0;
        if (!CollectionUtils.isEmpty(itemInfoList) && startItem != null) {
            // The loop keeps the last index whose item equals startItem. With no match, a null
            // startItem or an empty list, it stays 0. For example, a start item equal to entries 2
            // and 5 gives 5.
            for (int i = 0; i < itemInfoList.size(); i++) {
                if (startItem.equals(itemInfoList.get(i))) {
                    startIndex = i;
                }
            }
        }

        PlaylistQueueSource.PlaylistQueueData queueData = createPlaylistData(context, name, itemInfoList, startIndex);
        playQueue = new PlaylistQueueSource(queueData, startItem);
        // startItem is passed on as given, and startPlayback dereferences it, so it must not be
        // null.
        startPlayback(context, startItem, playQueue, extraData);
    }

    public static void playListFromFirst(Context context, String name, List itemList) {
        if (CollectionUtils.isEmpty(itemList)) return;
        playListWithBundle(context, name, (MusicItemInfo) itemList.get(0), itemList, null);
    }

    public static void playListFromFirstWithBundle(Context context, String name, List itemList, Bundle extraData) {
        if (CollectionUtils.isEmpty(itemList)) return;
        playListWithBundle(context, name, (MusicItemInfo) itemList.get(0), itemList, extraData);
    }

    public static void playWithSource(Context context, MusicItemInfo itemInfo, PlayQueue playSource) {
        startPlayback(context, itemInfo, playSource, null);
    }

    public static void startPlayback(Context context, MusicItemInfo itemInfo, PlayQueue playQueue, Bundle extraData) {
        // playQueue and itemInfo must be non-null. The id is stamped first, so the item handed to
        // setPlayQueue and to the player already carries this queue's id.
        itemInfo.queueSourceUniqueId = playQueue.getUniqueId();
        PlayQueueManager.getInstance().setPlayQueue(itemInfo, playQueue);
        PlayerUtils.startPlaybackWithExtras(context, itemInfo, extraData);
    }

    public static void playOrResume(Context context, MusicItemInfo itemInfo) {
        // Resume order: a live queue for the item is reused. Without one but with saved queue
        // data, a music item or a multi-item queue is rebuilt as a playlist from the saved name
        // and items, while a non-music item whose saved queue was single plays alone. With
        // neither, the item plays alone.
        PlayQueue currentQueue = PlayQueueManager.getInstance().getQueueSource(itemInfo);
        if (currentQueue != null) {
            itemInfo.queueSourceUniqueId = currentQueue.getUniqueId();
            playWithSource(context, itemInfo, currentQueue);
            return;
        }

        PlayQueueManager.PlayQueueData playQueueData = PlayQueueManager.getInstance().getQueueData(itemInfo);
        if (playQueueData == null) {
            playSingle(context, itemInfo);
            return;
        }

        if (itemInfo.isMusic() || !playQueueData.isSingle) {
            playList(context, playQueueData.name, itemInfo, playQueueData.items);
        } else {
            playSingle(context, itemInfo);
        }
    }

    private static void saveLastPlayed(MusicItemInfo itemInfo) {
        // A null item is ignored. The memory copy is updated at once and the CacheManager write
        // happens later on TaskExecutor, so getLastPlayed sees the new item before it is
        // persisted.
        if (itemInfo == null) return;

        lastPlayedItem = itemInfo;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                persistLastPlayed(itemInfo);
            }
        });

        SLogger.d("save last music play item, title: " + itemInfo.getTrack());
    }

    public static void playSourceAtPosition(Context context, MusicItemInfo itemInfo, PlayQueue playQueue) {
        playSourceAtPositionWithBundle(context, itemInfo, playQueue, null);
    }

    public static void playSourceAtPositionWithBundle(Context context, MusicItemInfo itemInfo, PlayQueue playQueue, Bundle extraData) {
        // This goes through insertPlayQueue at the manager's computed position instead of
        // setPlayQueue, and it does not set itemInfo.queueSourceUniqueId.
        int position = PlayQueueManager.getInsertPosition(itemInfo);
        PlayQueueManager.getInstance().insertPlayQueue(position, itemInfo, playQueue, 3);
        PlayerUtils.startPlaybackWithExtras(context, itemInfo, extraData);
    }

    public static void shufflePlayList(Context context, String name, List itemInfoList) {
        shufflePlayListWithBundle(context, name, itemInfoList, null);
    }

    public static void shufflePlayListWithBundle(Context context, String name, List itemInfoList, Bundle extraData) {
        if (CollectionUtils.isEmpty(itemInfoList)) return;
        // The shuffle runs on a copy only to pick a random first item. The caller's list is
        // untouched, and the queue data keeps the original order.
        List list = new ArrayList<>(itemInfoList);
        Collections.shuffle(list);
        MusicItemInfo startItem = (MusicItemInfo) list.get(0);
        PlaylistQueueSource.PlaylistQueueData queueData = createPlaylistData(context, name, itemInfoList, 0);
        playSourceAtPositionWithBundle(context, startItem, new PlaylistQueueSource(queueData, startItem), extraData);
    }

    /**
     * Exports a playlist for offline listening: its songs are queued as audio downloads.
     */
    public static void export(Context context, String name, List<MusicItemInfo> itemInfoList) {
        SLogger.d("export playlist: " + name + ", size: " + itemInfoList.size());
        com.torlabex.download.engine.util.MusicDownloader.downloadAll(context, itemInfoList,
                com.torlabex.download.engine.model.Resolution.AUDIO_128K);
    }
}
