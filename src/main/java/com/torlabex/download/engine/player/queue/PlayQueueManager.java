package com.torlabex.download.engine.player.queue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The play queue: the items of the current queue source in play order, the current position, the
 * mix of similar music that plays after them, the repeat mode and shuffle.
 * Repeat modes: 1 repeat one, 2 repeat the list, 3 play the list once.
 */
public class PlayQueueManager {
    public static final int MODE_REPEAT_ONE = 1;
    public static final int MODE_REPEAT_LIST = 2;
    public static final int MODE_ONCE = 3;

    private static final PlayQueueManager INSTANCE = new PlayQueueManager();
    private static final int MAX_SAVED_QUEUES = 20;

    /**
     * What a queue held when another took its place, so an item of it can resume its list.
     */
    public static class PlayQueueData {
        public String name;
        public boolean isSingle;
        public List<MusicItemInfo> items = new ArrayList<>();
    }

    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final List<MusicItemInfo> items = new ArrayList<>();
    private final List<MusicItemInfo> mixItems = new ArrayList<>();
    private final Map<String, PlayQueueData> savedQueues = new LinkedHashMap<>();
    private final Random random = new Random();
    private PlayQueue currentQueue;
    private int currentIndex = -1;
    private int repeatMode = MODE_REPEAT_LIST;
    private boolean shuffle;

    public static PlayQueueManager getInstance() {
        return INSTANCE;
    }

    /**
     * Where an item starts when its queue is inserted: its position in the current list, or 0.
     */
    public static int getInsertPosition(MusicItemInfo item) {
        synchronized (INSTANCE) {
            int index = INSTANCE.items.indexOf(item);
            return Math.max(index, 0);
        }
    }

    /**
     * Makes queue the current source, starting at item. The source's items load in the
     * background; until then the queue holds the item alone.
     */
    public void setPlayQueue(MusicItemInfo item, PlayQueue queue) {
        insertPlayQueue(-1, item, queue, repeatMode);
    }

    /**
     * Like setPlayQueue, with the start position of item in the loaded list (-1: wherever the
     * source has it) and the repeat mode to use.
     */
    public void insertPlayQueue(int position, MusicItemInfo item, PlayQueue queue, int mode) {
        synchronized (this) {
            saveCurrentQueue();
            currentQueue = queue;
            repeatMode = mode;
            items.clear();
            mixItems.clear();
            if (item != null) {
                items.add(item);
            }
            currentIndex = items.isEmpty() ? -1 : 0;
        }
        notifyQueueChanged();
        if (queue != null) {
            loader.execute(() -> loadQueue(queue, item, position));
        }
    }

    private void loadQueue(PlayQueue queue, MusicItemInfo item, int position) {
        List<MusicItemInfo> loaded = queue.isSingle() ? null : queue.loadPlayQueue();
        List<MusicItemInfo> mix = queue.supportMixMusic() ? queue.loadMixQueue() : null;
        synchronized (this) {
            if (queue != currentQueue) {
                return;
            }
            if (loaded != null && !loaded.isEmpty()) {
                items.clear();
                items.addAll(loaded);
                int index = items.indexOf(item);
                if (index < 0 && item != null) {
                    index = Math.min(Math.max(position, 0), items.size());
                    items.add(index, item);
                }
                currentIndex = Math.max(index, 0);
            }
            mixItems.clear();
            if (mix != null) {
                mixItems.addAll(mix);
                mixItems.removeAll(items);
            }
        }
        notifyQueueChanged();
    }

    /**
     * Tells the player's views (cover pager, Up next) that the queue changed; the receivers run
     * on the main thread.
     */
    private static void notifyQueueChanged() {
        LocalBroadcastManager.getInstance(Framework.getContext())
                .sendBroadcast(new Intent("com.torlabex.action.music.queue.changed"));
    }

    private void saveCurrentQueue() {
        if (currentQueue == null || items.isEmpty()) {
            return;
        }
        PlayQueueData data = new PlayQueueData();
        data.name = currentQueue.getName();
        data.isSingle = currentQueue.isSingle();
        data.items.addAll(items);
        for (MusicItemInfo item : items) {
            savedQueues.remove(item.getKey());
            savedQueues.put(item.getKey(), data);
        }
        while (savedQueues.size() > MAX_SAVED_QUEUES * 50) {
            savedQueues.remove(savedQueues.keySet().iterator().next());
        }
    }

    /**
     * The live queue source when item is in the current queue, else null.
     */
    public synchronized PlayQueue getQueueSource(MusicItemInfo item) {
        return item != null && items.contains(item) ? currentQueue : null;
    }

    /**
     * The saved list of an earlier queue that held item, else null.
     */
    public synchronized PlayQueueData getQueueData(MusicItemInfo item) {
        return item == null ? null : savedQueues.get(item.getKey());
    }

    public synchronized PlayQueue getCurrentQueue() {
        return currentQueue;
    }

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    public synchronized MusicItemInfo getCurrentItem() {
        return currentIndex >= 0 && currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    public synchronized boolean isCurrent(MusicItemInfo item) {
        return item != null && item.equals(getCurrentItem());
    }

    public synchronized List<MusicItemInfo> getPlayList() {
        return new ArrayList<>(items);
    }

    /**
     * The items of one media type (0 video, 2 music); a negative type gives all, and so does 1:
     * the music player's cover pager asks with 1 and pages it by the queue's own index.
     */
    public synchronized List<MusicItemInfo> getPlayList(int mediaType) {
        List<MusicItemInfo> ret = new ArrayList<>();
        for (MusicItemInfo item : items) {
            if (mediaType < 0 || mediaType == 1 || item.mediaType == mediaType || (mediaType == 2 && item.isMusic())) {
                ret.add(item);
            }
        }
        return ret;
    }

    public synchronized List<MusicItemInfo> getPlayedItems() {
        return currentIndex < 0 ? new ArrayList<>() : new ArrayList<>(items.subList(0, Math.min(currentIndex + 1, items.size())));
    }

    public synchronized List<MusicItemInfo> getPendingItems() {
        return new ArrayList<>(items.subList(Math.min(currentIndex + 1, items.size()), items.size()));
    }

    public synchronized List<MusicItemInfo> getMixMusicList() {
        return new ArrayList<>(mixItems);
    }

    /**
     * Reloads the mix of the current source when it has none yet.
     */
    public void refresh() {
        PlayQueue queue;
        synchronized (this) {
            queue = currentQueue;
            if (queue == null || !queue.supportMixMusic() || !mixItems.isEmpty()) {
                return;
            }
        }
        loader.execute(() -> {
            List<MusicItemInfo> mix = queue.loadMixQueue();
            synchronized (this) {
                if (queue == currentQueue && mix != null && mixItems.isEmpty()) {
                    mixItems.addAll(mix);
                    mixItems.removeAll(items);
                    notifyQueueChanged();
                }
            }
        });
    }

    /**
     * Replaces the whole list; the current item keeps its place when it is in the new list.
     */
    public synchronized void setQueue(List<MusicItemInfo> newItems) {
        MusicItemInfo current = getCurrentItem();
        items.clear();
        items.addAll(newItems);
        currentIndex = current == null ? (items.isEmpty() ? -1 : 0) : items.indexOf(current);
        notifyQueueChanged();
    }

    /**
     * Replaces the items before and after the current one.
     */
    public synchronized void updateQueue(List<MusicItemInfo> history, List<MusicItemInfo> pending) {
        MusicItemInfo current = getCurrentItem();
        List<MusicItemInfo> newItems = new ArrayList<>(history);
        if (current != null) {
            newItems.add(current);
        }
        newItems.addAll(pending);
        items.clear();
        items.addAll(newItems);
        currentIndex = current == null ? -1 : history.size();
        notifyQueueChanged();
    }

    public synchronized void removeItem(MusicItemInfo item) {
        int index = items.indexOf(item);
        if (index < 0) {
            mixItems.remove(item);
            return;
        }
        items.remove(index);
        if (index < currentIndex) {
            currentIndex--;
        } else if (currentIndex >= items.size()) {
            currentIndex = items.size() - 1;
        }
        notifyQueueChanged();
    }

    public synchronized void addToQueue(MusicItemInfo item) {
        addToQueue(Collections.singletonList(item));
    }

    /**
     * Appends the items that the queue does not hold yet.
     */
    public synchronized void addToQueue(List<MusicItemInfo> newItems) {
        for (MusicItemInfo item : newItems) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        if (currentIndex < 0 && !items.isEmpty()) {
            currentIndex = 0;
        }
        notifyQueueChanged();
    }

    public synchronized void addNext(MusicItemInfo item) {
        addNext(Collections.singletonList(item));
    }

    /**
     * Puts the items right after the current one, moving those the queue already holds.
     */
    public synchronized void addNext(List<MusicItemInfo> newItems) {
        MusicItemInfo current = getCurrentItem();
        List<MusicItemInfo> toAdd = new ArrayList<>(newItems);
        toAdd.remove(current);
        items.removeAll(toAdd);
        currentIndex = current == null ? -1 : items.indexOf(current);
        items.addAll(currentIndex + 1, toAdd);
        if (currentIndex < 0 && !items.isEmpty()) {
            currentIndex = 0;
        }
        notifyQueueChanged();
    }

    public synchronized int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Repeat one, then the list, then once, then one again.
     */
    public synchronized int switchRepeatMode() {
        repeatMode = repeatMode >= MODE_ONCE ? MODE_REPEAT_ONE : repeatMode + 1;
        return repeatMode;
    }

    public synchronized boolean isShuffle() {
        return shuffle;
    }

    public synchronized void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public synchronized boolean toggleShuffle() {
        shuffle = !shuffle;
        return shuffle;
    }

    /**
     * The item that follows the current one, without moving: the current one again when
     * repeating one; a random other item when shuffling; the next in the list, then the mix, then
     * the first again when repeating the list; null at the end otherwise.
     */
    public synchronized MusicItemInfo getNextItem() {
        int index = nextIndex(false);
        if (index >= 0) {
            return items.get(index);
        }
        return mixItems.isEmpty() ? null : mixItems.get(0);
    }

    public synchronized MusicItemInfo getPreviousItem() {
        int index = previousIndex(false);
        return index >= 0 ? items.get(index) : null;
    }

    /**
     * Moves to the next item and returns it. A user's skip leaves repeat-one and goes on.
     */
    public synchronized MusicItemInfo moveNext(boolean isUserInitiated) {
        int index = nextIndex(isUserInitiated);
        if (index < 0 && !mixItems.isEmpty()) {
            items.add(mixItems.remove(0));
            index = items.size() - 1;
        }
        if (index < 0) {
            return null;
        }
        currentIndex = index;
        return items.get(index);
    }

    public synchronized MusicItemInfo movePrevious(boolean isUserInitiated) {
        int index = previousIndex(isUserInitiated);
        if (index < 0) {
            return null;
        }
        currentIndex = index;
        return items.get(index);
    }

    private int nextIndex(boolean isUserInitiated) {
        if (items.isEmpty()) {
            return -1;
        }
        if (repeatMode == MODE_REPEAT_ONE && !isUserInitiated && currentIndex >= 0) {
            return currentIndex;
        }
        if (shuffle && items.size() > 1) {
            int index = random.nextInt(items.size() - 1);
            return index >= currentIndex ? index + 1 : index;
        }
        if (currentIndex + 1 < items.size()) {
            return currentIndex + 1;
        }
        if (!mixItems.isEmpty()) {
            return -1;
        }
        return repeatMode == MODE_ONCE ? -1 : 0;
    }

    private int previousIndex(boolean isUserInitiated) {
        if (items.isEmpty()) {
            return -1;
        }
        if (repeatMode == MODE_REPEAT_ONE && !isUserInitiated && currentIndex >= 0) {
            return currentIndex;
        }
        if (currentIndex > 0) {
            return currentIndex - 1;
        }
        return repeatMode == MODE_ONCE ? -1 : items.size() - 1;
    }
}
