package ytutil;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTReelGroup;
import com.galvalia.music.base.queue.YTQueueSource;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.AbsQueueSource;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.UrlValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays streaming-site videos: opens the player screen for an item, starts the player on it with
 * a queue (its related videos, or the list it was picked from), and keeps the YTItem of each
 * video it played, so the screen can show the item as the list had it.
 */
public class YTPlaybackHelper {
    private static final Map<String, YTItem> sItems = new ConcurrentHashMap<>();

    /** Opens the player screen for the item; its related videos become the queue. */
    public static void play(Context context, YTItem item) {
        remember(item);
        MusicItemInfo info = item.convert2MusicItemInfo();
        setQueue(info, new YTQueueSource(info));
        UrlValidator.openMusicPlayer(context, info);
    }

    /** Opens the player screen for the item with the list as the queue, under the playlist's name. */
    public static void playList(Context context, String playlist, YTItem item, List<YTItem> items) {
        List<MusicItemInfo> infos = new ArrayList<>();
        for (YTItem ytItem : items) {
            remember(ytItem);
            infos.add(ytItem.convert2MusicItemInfo());
        }
        MusicItemInfo info = infos.get(Math.max(0, items.indexOf(item)));
        setQueue(info, new ListQueue(playlist, infos));
        UrlValidator.openMusicPlayer(context, info);
    }

    /** In review mode a tap plays the list it was picked from, named by the play text. */
    public static void playInFakeStatus(Context context, String playText, YTItem item, List items) {
        List<YTItem> videos = new ArrayList<>();
        for (Object element : items) {
            // a shelf of shorts is a row of the list, not a video of the queue
            if (element instanceof YTItem && !(element instanceof YTReelGroup)) {
                videos.add((YTItem) element);
            }
        }
        playList(context, playText, item, videos);
    }

    /**
     * Starts the player on the item (the player screen calls this). The item keeps the queue it
     * is in; else its related videos become the queue.
     */
    public static void play(Context context, YTItem item, int startSecond) {
        remember(item);
        MusicItemInfo info = item.convert2MusicItemInfo();
        if (!PlayQueueManager.getInstance().getPlayList().contains(info)) {
            setQueue(info, new YTQueueSource(info));
        }
        MediaPlayer.getInstance().playItem(MediaPlayer.PlayTypeMode.VIDEO, info, startSecond * 1000);
    }

    /** The item the player plays now, or null when it plays no video of the site. */
    public static YTItem getPlayingItem() {
        MusicItemInfo info = MediaPlayer.getInstance().getCurrentItem();
        if (info == null || TextUtils.isEmpty(info.ytVideoId)) {
            return null;
        }
        YTItem item = findItemByMusicInfo(info);
        return item != null ? item : YTItem.parseFrom(info);
    }

    /** The item played before under this video id, or null. */
    public static YTItem findItemByMusicInfo(MusicItemInfo info) {
        return info == null || TextUtils.isEmpty(info.ytVideoId) ? null : sItems.get(info.ytVideoId);
    }

    /** The first page of related videos becomes what plays after the current item. */
    public static void syncItemsWithCurrent(List<YTItem> items, YTItem current) {
        PlayQueueManager manager = PlayQueueManager.getInstance();
        MusicItemInfo currentInfo = current.convert2MusicItemInfo();
        if (!currentInfo.equals(manager.getCurrentItem())) {
            return;
        }
        List<MusicItemInfo> pending = new ArrayList<>();
        for (YTItem item : items) {
            MusicItemInfo info = item.convert2MusicItemInfo();
            if (!info.equals(currentInfo)) {
                remember(item);
                pending.add(info);
            }
        }
        manager.updateQueue(manager.getPlayedItems(), pending);
    }

    /** A later page of related videos is appended to the queue. */
    public static void syncItems(List<YTItem> items) {
        List<MusicItemInfo> infos = new ArrayList<>();
        for (YTItem item : items) {
            remember(item);
            infos.add(item.convert2MusicItemInfo());
        }
        PlayQueueManager.getInstance().addToQueue(infos);
    }

    private static void remember(YTItem item) {
        if (item != null && !TextUtils.isEmpty(item.videoId)) {
            sItems.put(item.videoId, item);
        }
    }

    private static void setQueue(MusicItemInfo info, AbsQueueSource queue) {
        info.queueSourceUniqueId = queue.getUniqueId();
        PlayQueueManager.getInstance().setPlayQueue(info, queue);
    }

    /** A fixed list of videos under a name. */
    static class ListQueue extends AbsQueueSource implements PlayQueue {
        private final String name;
        private final List<MusicItemInfo> items;

        ListQueue(String name, List<MusicItemInfo> items) {
            this.name = name;
            this.items = items;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isSingle() {
            return items.size() == 1;
        }

        @Override
        public boolean supportMixMusic() {
            return false;
        }

        @Override
        public List<MusicItemInfo> loadPlayQueue() {
            return new ArrayList<>(items);
        }

        @Override
        public List<MusicItemInfo> loadMixQueue() {
            return null;
        }

        @Override
        public Intent getTargetIntent() {
            return null;
        }
    }
}
