/*
 * Keeps a JSON snapshot of metadata for local music files outside the database and uses it to
 * restore that metadata onto items later. syncPersistentMusicInfoAsync runs the sync on
 * TaskExecutor. The sync skips some configurations, creates the storage on a first run, and
 * otherwise saves. Saving queries eligible items, turns each into a compact PersistentMusicInfo
 * keyed by a hash of its local path, and writes the JSON under "m_metadata" only when its hash has
 * changed. fillMusicInfos loads that JSON and copies stored fields onto items whose path hash
 * matches.
 */
package com.torlabex.download.engine.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.TaskExecutor;

import prefs.PreferenceStore;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PersistentMusicInfoHelper {

    /**
     * The key depends only on the local file path, so a file that is moved or renamed no longer
     * matches its saved entry.
     */
    private static String fileKeyOf(MusicItemInfo mediaInfo) {
        return HashUtils.hash(mediaInfo.getLocalFilePath());
    }

    private static void savePersistentMusicInfo(Context ctx) {
        // Candidates need a file path, media_type 2, metadata_updated 1 and a poster. The loop
        // below narrows them further to local files.
        String selection = "file_path is not null";
        selection += " AND media_type=2";
        selection += " AND metadata_updated=1";
        selection += " AND poster is not null";

        List<MusicItemInfo> mediaInfos = MusicDbHelper.getMusicItems(Framework.getContext(), selection, null);
        if (CollectionUtils.isEmpty(mediaInfos)) {
            return;
        }

        List<PersistentMusicInfo> persistentMusicInfos = new ArrayList<>();
        for (MusicItemInfo mediaInfo : mediaInfos) {
            if (!mediaInfo.isLocalFile()) {
                continue;
            }
            PersistentMusicInfo persistentMusicInfo = new PersistentMusicInfo();
            persistentMusicInfo.id = fileKeyOf(mediaInfo);
            persistentMusicInfo.tk = mediaInfo.track;
            persistentMusicInfo.at = mediaInfo.artist;
            persistentMusicInfo.am = mediaInfo.albumName;
            persistentMusicInfo.yid = mediaInfo.ytVideoId;
            persistentMusicInfo.isrc = mediaInfo.isrc;
            persistentMusicInfo.tid = mediaInfo.thirdTrackId;
            persistentMusicInfo.atid = mediaInfo.thirdArtistId;
            persistentMusicInfo.alid = mediaInfo.thirdAlbumId;
            persistentMusicInfo.rd = mediaInfo.releaseDate;
            // Posters that start with "/" are left out, so only posters that are not absolute
            // paths are saved.
            if (!TextUtils.isEmpty(mediaInfo.poster) && !mediaInfo.poster.startsWith("/")) {
                persistentMusicInfo.pr = mediaInfo.poster;
            }
            persistentMusicInfos.add(persistentMusicInfo);
        }

        // If no candidate passed isLocalFile, there is nothing to write and the stored value is
        // kept.
        if (CollectionUtils.isEmpty(persistentMusicInfos)) {
            return;
        }

        Gson gson = new Gson();
        String jsonStr = gson.toJson(persistentMusicInfos);
        // The preference holds only the hash of the last JSON written. The write is skipped when
        // the hash matches and the store still returns a value, so an emptied store is rewritten
        // even when the items are unchanged. Example: the same three items as last time plus a
        // non-empty store logs "not changed, size: 3" and returns.
        String snapshotHash = HashUtils.hash(jsonStr);
        if (snapshotHash.equals(PreferenceStore.getString("key_mp3_data", ""))
                && !TextUtils.isEmpty(FeatureStatusMp3Store.readStatusValue(ctx, "m_metadata"))) {
            SLogger.d("persistent music info not changed, size: " + persistentMusicInfos.size());
            return;
        }

        boolean success = FeatureStatusMp3Store.saveStatusValue(ctx, "m_metadata", jsonStr);
        // The hash is saved only after a successful write, so a failed write is tried again on the
        // next sync.
        if (success) {
            PreferenceStore.putString("key_mp3_data", snapshotHash);
        }
        SLogger.d("update persistent music info completed, size: " + persistentMusicInfos.size() + ", status: " + (success ? "success" : "fail"));
    }

    /**
     * Track, artist and album overwrite the item whenever the snapshot has a value. The ids,
     * release date and poster only fill fields that are empty, so existing values there are kept.
     */
    private static void fillFromPersistentInfo(PersistentMusicInfo persistentMusicInfo, MusicItemInfo mediaInfo) {
        if (!TextUtils.isEmpty(persistentMusicInfo.tk)) {
            mediaInfo.track = persistentMusicInfo.tk;
        }
        if (!TextUtils.isEmpty(persistentMusicInfo.at)) {
            mediaInfo.artist = persistentMusicInfo.at;
        }
        if (!TextUtils.isEmpty(persistentMusicInfo.am)) {
            mediaInfo.albumName = persistentMusicInfo.am;
        }
        if (TextUtils.isEmpty(mediaInfo.ytVideoId) && !TextUtils.isEmpty(persistentMusicInfo.yid)) {
            mediaInfo.ytVideoId = persistentMusicInfo.yid;
        }
        if (TextUtils.isEmpty(mediaInfo.isrc) && !TextUtils.isEmpty(persistentMusicInfo.isrc)) {
            mediaInfo.isrc = persistentMusicInfo.isrc;
        }

        if (TextUtils.isEmpty(mediaInfo.thirdTrackId) && !TextUtils.isEmpty(persistentMusicInfo.tid)) {
            mediaInfo.thirdTrackId = persistentMusicInfo.tid;
        }
        if (TextUtils.isEmpty(mediaInfo.thirdArtistId) && !TextUtils.isEmpty(persistentMusicInfo.atid)) {
            mediaInfo.thirdArtistId = persistentMusicInfo.atid;
        }
        if (TextUtils.isEmpty(mediaInfo.thirdAlbumId) && !TextUtils.isEmpty(persistentMusicInfo.alid)) {
            mediaInfo.thirdAlbumId = persistentMusicInfo.alid;
        }

        if (TextUtils.isEmpty(mediaInfo.releaseDate) && !TextUtils.isEmpty(persistentMusicInfo.rd)) {
            mediaInfo.releaseDate = persistentMusicInfo.rd;
        }
        if (TextUtils.isEmpty(mediaInfo.poster) && !TextUtils.isEmpty(persistentMusicInfo.pr)) {
            // A poster stored as an absolute path is used only while that file still exists; any
            // other poster string is copied as is.
            if (!persistentMusicInfo.pr.startsWith("/") || new File(persistentMusicInfo.pr).exists()) {
                mediaInfo.poster = persistentMusicInfo.pr;
            }
        }

        SLogger.d("fill music info by persistent music info, track: " + mediaInfo.getTrack());
    }

    public static void fillMusicInfos(Context ctx, List<MusicItemInfo> mediaInfos) {
        if (CollectionUtils.isEmpty(mediaInfos)) {
            return;
        }

        // No stored snapshot, or JSON that fails to parse, gives an empty list here, so the items
        // are left untouched.
        List<PersistentMusicInfo> persist = loadPersistentMusicInfo(ctx);
        if (CollectionUtils.isEmpty(persist)) {
            return;
        }
        Map<String, PersistentMusicInfo> persistentMusicInfoMap = new HashMap<>();
        for (PersistentMusicInfo persistentMusicInfo : persist) {
            // If two entries share an id, the later one in the list replaces the earlier.
            persistentMusicInfoMap.put(persistentMusicInfo.id, persistentMusicInfo);
        }
        for (MusicItemInfo mediaInfo : mediaInfos) {
            // Items with no local path cannot be keyed, so they are skipped.
            if (TextUtils.isEmpty(mediaInfo.getLocalFilePath())) {
                continue;
            }
            PersistentMusicInfo persistentMusicInfo = persistentMusicInfoMap.get(fileKeyOf(mediaInfo));
            if (persistentMusicInfo == null) {
                continue;
            }
            fillFromPersistentInfo(persistentMusicInfo, mediaInfo);
        }
    }

    private static void syncPersistentMusicInfo(Context ctx) {
        // Checks run in order: fake status, then the region and device pair, then storage. Any one
        // of them can end the sync before a save.
        if (Framework.getConfig().isFakeStatus()) {
            return;
        }
        if ((StringHelper.isRestrictedRegion(ctx) && StringHelper.isRestrictedDevice(ctx))) {
            return;
        }

        // When the store is not writable, it is created and this run ends without saving; the
        // first save happens on a later sync.
        if (!FeatureStatusMp3Store.hasWritableMp3(ctx)) {
            FeatureStatusMp3Store.createSystemMp3(ctx);
            return;
        }
        savePersistentMusicInfo(ctx);
    }

    /**
     * 加载持久化的音乐信息
     *
     * @return 持久化的音乐信息列表
     */
    public static List<PersistentMusicInfo> loadPersistentMusicInfo(Context ctx) {
        String jsonStr = FeatureStatusMp3Store.readStatusValue(ctx, "m_metadata");
        try {
            // Empty JSON, or any parse exception, falls through to a new empty list.
            if (!TextUtils.isEmpty(jsonStr)) {
                Type type = new TypeToken<List<PersistentMusicInfo>>() {
                }.getType();
                return new Gson().fromJson(jsonStr, type);
            }
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    public static void syncPersistentMusicInfoAsync(Context context) {
        // The whole sync, including the provider query and the storage write, runs on the executor
        // rather than the caller's thread.
        TaskExecutor.execute(() -> {
            syncPersistentMusicInfo(context);
        });
    }
}
