/*
 * Loads chapter lists for large non-music media, and prefers stored chapters over running an
 * external probe. A request first passes a cheap filter on the caller's thread. A class-wide
 * running flag then lets only one load proceed, and the work moves to a background executor. There
 * the database is checked first, then a per-item preference flag that records an earlier probe
 * attempt, and only then is the probe run; a non-empty result is stored and announced on the event
 * bus. The running flag is cleared by the callback that installPlayListener registers.
 */
package app.chapter;

import android.content.Context;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ChapterDao;
import com.torlabex.download.engine.db.ChapterItemInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.ChapterChangedEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import app.engine.LinuxEnvironment;
import org.greenrobot.eventbus.EventBus;
import player.PlaybackListenerAdapter;

public abstract class ChapterLoader {

    public interface ChapterCallback {

        void onResult(List<ChapterItemInfo> chapterItemInfoList);
    }

    /**
     * Checked and set under the class lock in requestChapters and cleared only through
     * setChapterLoadRunning; while it is true, new requests are dropped without calling their
     * callbacks.
     */
    private static boolean chapterLoadRunning;

    static synchronized void setChapterLoadRunning(boolean running) {
        chapterLoadRunning = running;
    }

    static void fetchChapters(Context context, MusicItemInfo musicItemInfo, ChapterCallback callback) {
        requestChapters(context, musicItemInfo, callback);
    }

    /**
     * An item with a known size uses the size itself as its key, so a 209715200-byte file maps to
     * "209715200", and two items of the same size share a key; size 0 falls back to a hash of
     * source and source type.
     */
    private static String getChapterCacheKey(MusicItemInfo musicItemInfo) {
        if (musicItemInfo == null) {
            return "";
        }
        if (musicItemInfo.size == 0) {
            return HashUtils.hash(musicItemInfo.src + "_" + musicItemInfo.srcType);
        } else {
            return String.valueOf(musicItemInfo.size);
        }
    }

    private static List<ChapterItemInfo> probeChapters(MusicItemInfo musicItemInfo) {
        return createChapterExtractor(musicItemInfo).extractChapters(musicItemInfo);
    }

    private static ChapterExtractor createChapterExtractor(MusicItemInfo musicItemInfo) {
        return new FfprobeChapterExtractor();
    }

    private static boolean hasChapterFlag(MusicItemInfo musicItemInfo) {
        return SharePreferenceManager.getBoolean(Framework.getContext(), "chapter", getChapterCacheKey(musicItemInfo), false);
    }

    /**
     * Each play event starts a fetch; the callback ignores the chapters and only clears the
     * running flag, which lets the next request through.
     */
    public static void installPlayListener() {
        MediaPlayer.getInstance().addPlayerListener(new PlaybackListenerAdapter() {
            @Override
            public void onPlay(MusicItemInfo musicItemInfo) {
                ChapterLoader.fetchChapters(Framework.getContext(), musicItemInfo, chapterItemInfos -> onChaptersLoaded(chapterItemInfos));
            }

            private static void onChaptersLoaded(List<ChapterItemInfo> chapterItemInfos) {
                ChapterLoader.setChapterLoadRunning(false);
            }
        });
    }

    /**
     * Runs on the executor thread, and every callback call below happens on that thread too.
     */
    private static void extractAndCacheChapters(Context context, MusicItemInfo musicItemInfo, ChapterCallback callback) {
        List<ChapterItemInfo> chapterItemInfoList = ChapterDao.getChapters(context, musicItemInfo);
        if (!CollectionUtils.isEmpty(chapterItemInfoList)) {
            callback.onResult(chapterItemInfoList);
            return;
        }

        // A set flag with no stored chapters means an earlier probe ran without storing any, so an
        // empty list is returned instead of probing again.
        if (hasChapterFlag(musicItemInfo)) {
            callback.onResult(new ArrayList<>());
            return;
        }

        // The flag is written before probing, so a probe that fails or times out is not repeated
        // on later plays.
        markChaptersCached(musicItemInfo);
        List<ChapterItemInfo> extractedChapters = probeChapters(musicItemInfo);
        // The caller receives the result before it is stored, and an empty list is passed on as
        // well.
        callback.onResult(extractedChapters);
        if (!CollectionUtils.isEmpty(extractedChapters)) {
            ChapterDao.insertChapters(context, musicItemInfo, extractedChapters);
            EventBus.getDefault().post(new ChapterChangedEvent());
        }
    }

    private static void requestChapters(Context context, MusicItemInfo musicItemInfo, ChapterCallback callback) {
        // These two early returns skip the callback entirely, so the caller hears nothing for
        // music, for items from outside the app, or for small files.
        if (musicItemInfo.isMusic() || musicItemInfo.fromOuterApp) {
            return;
        }

        // 100 * 1024 * 1024 is 104857600 bytes; anything smaller, including an unknown size of 0,
        // is never probed.
        if (musicItemInfo.size < 100 * 1024 * 1024) {
            return;
        }

        // Without the probe binary the caller gets an empty list at once, and the running flag is
        // left as it was.
        if (!LinuxEnvironment.hasFfprobe()) {
            callback.onResult(new ArrayList<>());
            return;
        }

        // Checking and setting the flag under the class lock, the same lock setChapterLoadRunning
        // takes, keeps two concurrent requests from both starting a load.
        synchronized (ChapterLoader.class) {
            if (chapterLoadRunning) {
                return;
            }
            chapterLoadRunning = true;
        }

        TaskExecutor.execute(() -> extractAndCacheChapters(context, musicItemInfo, callback));
    }

    private static void markChaptersCached(MusicItemInfo musicItemInfo) {
        SharePreferenceManager.putBoolean(Framework.getContext(), "chapter", getChapterCacheKey(musicItemInfo), true);
    }
}
