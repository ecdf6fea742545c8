/*
 * Loads lyrics for a song's metadata and caches them in two tiers, both keyed by the Metadata key:
 * a synchronized in-memory map and one Gson JSON file per song in the app's lyric directory.
 * loadLyric answers from memory on the caller's thread. Otherwise it hands off to a worker that
 * checks the file, then, under a class-wide lock, rechecks both tiers and asks LyricLoader to
 * fetch over the network. A failed fetch stores an empty Lyric as a marker, so later calls report
 * failure without fetching again until the cache is removed. Status changes go out as
 * package-local broadcasts, and a receiver registered at class load copies lyrics sent by other
 * components into memory.
 */
package com.galvalia.music.base.lyrics.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.galvalia.music.base.lyrics.Metadata;
import com.google.gson.Gson;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import storage.AppStorage;

public abstract class LyricHelper {

    /**
     * Maps a metadata key to its lyric. It also holds empty Lyric markers for songs whose fetch
     * failed, so containsKey is true for those too.
     */
    private static Map<String, Lyric> memoryCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Hashes of track plus artist whose fetch has failed at least once in this process. The set is
     * only touched inside the class lock, and clearCache does not empty it.
     */
    private static Set<String> failedKeys = new HashSet<>();

    public interface LyricLoadListener {
        void onLoadSuccess(String track, String artist, Lyric lyric);

        void onLoadFailed(String track, String artist);
    }

    static {
        // Runs once when the class is first used, so the app context must already be available.
        // Because the receiver is not exported, only broadcasts from within the app reach it.
        LyricChangedReceiver receiver = new LyricChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torlabex.action.lyric.updated");
        Framework.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void clearCache() {
        // Removes every lyric file and every memory entry, failure markers included, so each song
        // is fetched again on its next load.
        FileUtils.deleteRecursively(getCacheDir(Framework.getContext()));
        memoryCache.clear();
    }

    public static void removeCache(Metadata metadata) {
        memoryCache.remove(metadata.getKey());
        File file = new File(getCacheDir(Framework.getContext()), metadata.getKey());
        if (file.exists()) {
            file.delete();
        }
    }

    private static String buildKey(String track, String artist) {
        // Metadata takes artist first, so the track, artist parameters are swapped into place
        // here; the resulting key is also the cache file name.
        return new Metadata(artist, track).getKey();
    }

    public static String getCacheDir(Context context) {
        // The context argument is not used; the directory comes from AppStorage.
        return AppStorage.getLyricDir().getAbsolutePath();
    }

    private static File getCacheFile(String track, String artist) {
        return new File(getCacheDir(Framework.getContext()), buildKey(track, artist));
    }

    public static Lyric getLyric(Metadata metadata) {
        if (metadata == null) return null;
        // On a memory miss the file is read and promoted into memory. The method returns null only
        // when neither tier has an entry; a failure marker is returned as is.
        if (!memoryCache.containsKey(metadata.getKey())) {
            File file = getCacheFile(metadata.track, metadata.artist);
            if (file.exists()) {
                SLogger.d("load lyric from file cache, track: " + metadata.track + ", artist: " + metadata.artist);
                Lyric lyric = new Gson().fromJson(FileUtils.readString(file), Lyric.class);
                memoryCache.put(metadata.getKey(), lyric);
            }
        }
        return memoryCache.get(metadata.getKey());
    }

    public static Lyric getLyricByInfo(MusicItemInfo itemInfo) {
        if (itemInfo == null) return null;
        Metadata metadata = new Metadata(itemInfo.getArtist(), itemInfo.getTrack());
        return getLyric(metadata);
    }

    public static boolean hasLyric(Metadata metadata) {
        if (metadata == null) return false;
        // Checks memory only, so it is true for failure markers and false for songs that exist
        // only as files.
        return memoryCache.containsKey(metadata.getKey());
    }

    public static boolean hasValidLyric(Metadata metadata) {
        if (metadata == null) return false;
        Lyric lyric = memoryCache.get(metadata.getKey());
        if (lyric != null && lyric.isValid()) return true;
        // A file on disk counts as valid without being read or checked.
        return getCacheFile(metadata.track, metadata.artist).exists();
    }

    public static boolean isAuthorized(Metadata metadata) {
        if (!hasValidLyric(metadata)) return false;
        Lyric lyric = getLyric(metadata);
        return lyric != null && lyric.isAuthorized;
    }

    /**
     * Runs on a TaskExecutor thread and calls the listener once, on that thread, either from the
     * main flow or from the catch block.
     */
    private static void loadLyricInternal(Metadata metadata, LyricLoadListener listener) {
        // 再次检查内存缓存和文件缓存（并发时可能已写入）
        String key = buildKey(metadata.track, metadata.artist);
        boolean notified = false;
        try {
            File cacheFile = getCacheFile(metadata.track, metadata.artist);
            // Checked before taking the lock, so songs already on disk do not wait behind another
            // song's network fetch.
            if (cacheFile.exists()) {
                SLogger.d("load lyric from file cache, track: " + metadata.track + ", artist: " + metadata.artist);
                Lyric lyric = new Gson().fromJson(FileUtils.readString(cacheFile), Lyric.class);
                memoryCache.put(key, lyric);
                notified = true;
                listener.onLoadSuccess(metadata.track, metadata.artist, lyric);
                return;
            }

            SLogger.d("start to request lyric, track: " + metadata.track + ", artist: " + metadata.artist);
            Lyric lyric;
            // The lock is class-wide, so at most one network lookup runs at a time across all
            // songs.
            synchronized (LyricHelper.class) {
                // Rechecks memory and file under the lock. A thread that waited while another
                // fetched the same song gets that result, or its failure marker, instead of
                // fetching again.
                lyric = getLyric(new Metadata(metadata.artist, metadata.track));
                if (lyric != null) {
                    notified = true;
                    // An invalid lyric with an empty body is the failure marker stored below.
                    if (!lyric.isValid() && TextUtils.isEmpty(lyric.lineBody)) {
                        listener.onLoadFailed(metadata.track, metadata.artist);
                    } else {
                        listener.onLoadSuccess(metadata.track, metadata.artist, lyric);
                    }
                    return;
                }

                lyric = LyricLoader.loadLyric(metadata);
                if (lyric == null) {
                    notified = true;
                    listener.onLoadFailed(metadata.track, metadata.artist);
                    // Stores the failure marker under the original key, so later loadLyric calls
                    // fail at once from memory.
                    memoryCache.put(key, new Lyric());
                    broadcastStatusChanged();
                    SLogger.e("cannot load lyric, track: " + metadata.track + ", artist: " + metadata.artist);
                                        // Marks the first failure per song; repeated failures take
                                        // the local-only log path below.
                                        String failedKey = HashUtils.hash(metadata.track + metadata.artist);
                    if (!failedKeys.contains(failedKey)) {
                        failedKeys.add(failedKey);
                        // (int)(random*100) ranges over 0..99, so a first failure per song is
                        // reported remotely about 1% of the time.
                        if ((int) (Math.random() * 100) == 50) {
                            SLogger.eu("cannot load lyric", "track", metadata.track, "artist", metadata.artist);
                        }
                    } else {
                        SLogger.e("cannot load lyric", "track", metadata.track, "artist", metadata.artist);
                    }
                    return;
                }

                notified = true;
                listener.onLoadSuccess(metadata.track, metadata.artist, lyric);
                // LyricLoader may have rewritten metadata.track and metadata.artist from the
                // playing video, so this stores the lyric under those names. The failure marker
                // above, by contrast, uses key built from the names passed in.
                putLyric(metadata.track, metadata.artist, lyric);
                SLogger.d("lyric cached, track: " + metadata.track + ", artist: " + metadata.artist);
            }
            // Reached only after a fresh network fetch; the two cached paths return without
            // broadcasting.
            broadcastStatusChanged();
        } catch (Exception e) {
            // Exceptions, including those thrown by the listener, are logged; the listener is told
            // of the failure if it has not been called yet.
            SLogger.eu("load lyric error", e, "track", metadata.track, "artist", metadata.artist);
            if (!notified) {
                listener.onLoadFailed(metadata.track, metadata.artist);
            }
        }
    }

    public static void loadLyric(Metadata metadata, LyricLoadListener listener) {
        // With neither track nor artist there is nothing to look up, and the listener is never
        // called.
        if (TextUtils.isEmpty(metadata.track) && TextUtils.isEmpty(metadata.artist)) return;
        if (listener == null) throw new RuntimeException("OnLoadLyricListener should not be null");

        // A memory hit, including a marker, is answered synchronously on the caller's thread; a
        // miss is answered later on a worker thread.
        Lyric lyric = memoryCache.get(buildKey(metadata.track, metadata.artist));
        if (lyric != null) {
            if (!lyric.isValid() && TextUtils.isEmpty(lyric.lineBody)) {
                listener.onLoadFailed(metadata.track, metadata.artist);
            } else {
                listener.onLoadSuccess(metadata.track, metadata.artist, lyric);
            }
            return;
        }

        TaskExecutor.execute(() -> loadLyricInternal(metadata, listener));
    }

    private static void writeLyricFile(String track, String artist, Lyric lyric) {
        // The file is named by the song's key, so a later write for the same song replaces it.
        FileUtils.writeString(getCacheFile(track, artist), new Gson().toJson(lyric));
    }

    private static void broadcastStatusChanged() {
        Intent intent = new Intent();
        intent.setAction("com.torlabex.action.lyric.status.changed");
        // Setting the package limits delivery of the broadcast to receivers in this app.
        intent.setPackage(Framework.getContext().getPackageName());
        Framework.getContext().sendBroadcast(intent);
    }

    public static void putLyric(String track, String artist, Lyric lyric) {
        // Memory is updated at once; the JSON file is written later on a worker thread.
        memoryCache.put(buildKey(track, artist), lyric);
        TaskExecutor.execute(() -> writeLyricFile(track, artist, lyric));
    }

    public static boolean isMetadataIncomplete(Metadata metadata) {
        // True when either name is missing, whereas loadLyric gives up only when both are.
        return TextUtils.isEmpty(metadata.track) || TextUtils.isEmpty(metadata.artist);
    }

    /**
     * Lyrics are looked up only for songs (not ads or other audio) with a track name.
     */
    public static boolean isSupported(Metadata metadata) {
        return metadata != null && metadata.isMusic() && !TextUtils.isEmpty(metadata.track);
    }

    public static boolean isIgnored(Metadata metadata) {
        // A per-song flag in the lyric_ignored preferences, keyed by the metadata key; songs never
        // flagged read as not ignored.
        return Framework.getContext().getSharedPreferences("lyric_ignored", Context.MODE_PRIVATE)
                .getBoolean(metadata.getKey(), false);
    }

    /**
     * True when the load has finished without a lyric, so the user may search by hand.
     */
    public static boolean needsSearch(Metadata metadata) {
        Lyric lyric = memoryCache.get(metadata.getKey());
        return lyric != null && !lyric.isValid() && TextUtils.isEmpty(lyric.lineBody);
    }

    public static boolean hasCustomAlias(Metadata metadata) {
        // Only the presence of the key in lyric_alias counts; its value is not read here.
        return Framework.getContext().getSharedPreferences("lyric_alias", Context.MODE_PRIVATE)
                .contains(metadata.getKey());
    }

    private static class LyricChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SLogger.d("Lyric changed");
            Metadata metadata = (Metadata) intent.getSerializableExtra("metadata");
            Lyric lyric = (Lyric) intent.getSerializableExtra("lyric");
            if (metadata != null && lyric != null) {
                // Updates memory only and leaves the file cache as it was, so after a restart the
                // file version is read again.
                memoryCache.put(buildKey(metadata.track, metadata.artist), lyric);
            }
        }
    }
}
