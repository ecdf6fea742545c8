/*
 * Backs up the user's playlists, their songs, on-device music details and play-time counters, and
 * restores them into the local music database. There are two routes. backupAll and restoreAll go
 * per account through MBackupStoreHelper, and the private wrappers gate them on hasAccountId.
 * backupToCloud and restoreFromCloud write or read one JSON document named by a random 16-digit
 * code. Both routes handle the playlist list first, then put a synthetic downloads playlist at the
 * front and handle each playlist's songs by uniqueId. Restores insert only rows whose unique_id is
 * not already stored, using batched ContentProviderOperations.
 */
package com.torlabex.music.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;

import avatar.DefaultAvatarProvider;

import prefs.PreferenceStore;

import res.AppStrings;

import com.galvalia.music.base.util.MusicUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.torlabex.download.engine.db.PlayListTable;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.util.PlayTimeRecorder;
import com.torlabex.music.sync.MusicSyncInfo;
import com.torlabex.music.sync.PlaylistSyncInfo;
import com.torlabex.whatsapp.sticker.api.IFeatureService;
import com.torlabex.whatsapp.sticker.base.FeatureStatus;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.cloud.CloudFileClient;
import com.torlabex.whatsapp.sticker.sync.SyncOperationBuilders;
import com.torlabex.whatsapp.sticker.util.ServerTimeSync;
import com.torlabex.whatsapp.sticker.util.UrlSigner;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SelectionBuilder;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public abstract class MBackupRestoreHelper {

    @Keep
    public static class MBackupInfo implements Serializable {
        /**
         * Restored only when nonzero, and then fed to both ServerTimeSync and ThreadUtils as the
         * install time.
         */
        public long installServerTimestamp;
        public long lastBackupTimestamp;
        /**
         * Backup stores the negation of isFakeStatus. On restore, true enables the extra feature
         * using featureStatus.
         */
        public boolean isExitFakeMode;
        public FeatureStatus featureStatus;

        /**
         * On restore, both play times are added to the current counters rather than replacing
         * them.
         */
        public long musicPlayTime;
        public long videoPlayTime;
    }

    /**
     * Delegates straight to the store without the hasAccountId check that the private upload
     * wrappers apply.
     */
    public static boolean uploadBackupInfo(MBackupInfo backupInfo) {
        return MBackupStoreHelper.uploadBackupInfo(backupInfo);
    }

    /**
     * Returns false without contacting the store when there is no account id, the same result a
     * failed upload gives.
     */
    private static boolean uploadPlaylistSongs(PlaylistSyncInfo playlistSyncInfo, List<MusicSyncInfo> musicSyncInfos) {
        if (!hasAccountId()) {
            return false;
        }

        return MBackupStoreHelper.uploadPlaylistSongs(playlistSyncInfo, musicSyncInfos);
    }

    private static boolean uploadPlaylists(List<PlaylistSyncInfo> playlistSyncInfos) {
        if (!hasAccountId()) {
            return false;
        }

        return MBackupStoreHelper.uploadPlaylists(playlistSyncInfos);
    }

    /**
     * Reads the preference whose key comes from a string resource, and reports false if it was
     * never set.
     */
    public static boolean isBackupEnabled() {
        String key = Framework.getContext().getString(AppStrings.KEY_BACKUP_ENABLED);
        return PreferenceStore.getBoolean(key, false);
    }

    /**
     * Returns the 16-digit code that restoreFromCloud needs, or null if the JSON could not be
     * built or the upload returned an empty result. UniqueIdAssigner runs before any rows are
     * read, because playlist uniqueId values become JSON keys.
     */
    public static String backupToCloud() {
        UniqueIdAssigner.assignUniqueIds(Framework.getContext());

        String text = buildBackupJson();
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        // For app name "Foo" and code "0123456789012345" the path is
        // res/music_backup/Foo/0123456789012345.json. restoreFromCloud rebuilds the same format,
        // so the two must stay in step.
        String code = randomSuffix();
        String path = String.format(
                "res/music_backup/%s/%s.json",
                Framework.getConfig().getAppName(), code
        );
        String ret = CloudFileClient.uploadText(
                "example-public-bucket", text, path
        );
        // Success is judged only by uploadText returning a non-empty string.
        if (!TextUtils.isEmpty(ret)) {
            return code;
        }

        return null;
    }

    /**
     * Uploads in order: the playlist list, each playlist's songs, device music, then the info
     * record. The per-step results are only logged, and the method returns true.
     */
    public static boolean backupAll() {
        UniqueIdAssigner.assignUniqueIds(Framework.getContext());

        // The list is uploaded before the downloads entry is inserted, so the synthetic playlist
        // never appears in the playlists document.
        List<PlayListInfo> allPlaylists = loadPlaylists(Framework.getContext());
        boolean res = backupPlaylists(allPlaylists);
        SLogger.d("backup playlists completed: " + res);

        // built-in playlist with a fixed row id
        PlayListInfo defaultPlaylist = new PlayListInfo();
        // This row id must match what getPlaylistRowId returns for DOWNLOAD_UNIQUE_ID, since
        // backupPlaylistSongs selects songs by play_list_id.
        defaultPlaylist.id = 2147483645L;
        defaultPlaylist.uniqueId = PlayListTable.DOWNLOAD_UNIQUE_ID;
        allPlaylists.add(0, defaultPlaylist);
        for (PlayListInfo playListInfo : allPlaylists) {
            // Playlists for which isThirdPlaylist is true get no songs document. restoreAll and
            // restoreFromJson likewise skip entries that carry a thirdPlaylistId.
            if (playListInfo.isThirdPlaylist()) {
                continue;
            }

            res = backupPlaylistSongs(playListInfo);
            SLogger.d("backup playlist songs completed: " + res + ", name: " + playListInfo.name);
        }

        backupDeviceMusic();

        MBackupInfo backupInfo = new MBackupInfo();
        backupInfo.installServerTimestamp = ServerTimeSync.getInstallServerTime();
        backupInfo.lastBackupTimestamp = System.currentTimeMillis();
        backupInfo.isExitFakeMode = !Framework.getConfig().isFakeStatus();
        backupInfo.featureStatus = FeatureStatus.create();
        backupInfo.musicPlayTime = PlayTimeRecorder.getPlayTimeMillis(2);
        backupInfo.videoPlayTime = PlayTimeRecorder.getPlayTimeMillis(0);
        res = uploadBackupInfo(backupInfo);
        SLogger.d("backup info completed: " + res);

        // Recorded locally even when uploadBackupInfo returned false.
        setLastBackupTime(backupInfo.lastBackupTimestamp);

        return true;
    }

    /**
     * Uploads qualifying media_type=2 rows under DEVICE_MUSIC_UNIQUE_ID, and restoreDeviceMusic
     * later uses them only to update rows by file path. Rows whose file is gone are dropped. If
     * the query finds rows but none of their files exist, an empty list is still uploaded over the
     * previous document.
     */
    private static void backupDeviceMusic() {
        PlayListInfo playListInfo = new PlayListInfo();
        playListInfo.uniqueId = PlayListTable.DEVICE_MUSIC_UNIQUE_ID;
        String selection = "media_type=2 AND device_media_id>0 AND metadata_updated=1"
                + " AND poster is not null AND third_track_id is not null AND artist_id is not null";
        List<MusicItemInfo> musics = MusicDbHelper.getMusicItems(Framework.getContext(), selection, null);
        if (CollectionUtils.isEmpty(musics)) {
            return;
        }

        List<MusicSyncInfo> syncInfos = new ArrayList<>();
        for (MusicItemInfo musicItemInfo : musics) {
            if (TextUtils.isEmpty(musicItemInfo.localFilePath) || !new File(musicItemInfo.localFilePath).exists()) {
                continue;
            }
            syncInfos.add(new MusicSyncInfo(musicItemInfo));
        }

        uploadPlaylistSongs(new PlaylistSyncInfo(playListInfo), syncInfos);
    }

    /**
     * When the playlist has no songs it returns true without uploading, so any songs document from
     * an earlier backup stays in the store.
     */
    private static boolean backupPlaylistSongs(PlayListInfo playListInfo) {
        String selection = "play_list_id=" + playListInfo.id;
        List<MusicItemInfo> musics = MusicDbHelper.getMusicItems(Framework.getContext(), selection, null);
        if (CollectionUtils.isEmpty(musics)) {
            return true;
        }

        List<MusicSyncInfo> syncInfos = new ArrayList<>();
        for (MusicItemInfo musicItemInfo : musics) {
            syncInfos.add(new MusicSyncInfo(musicItemInfo));
        }

        return uploadPlaylistSongs(new PlaylistSyncInfo(playListInfo), syncInfos);
    }

    /**
     * An empty list counts as success and nothing is written.
     */
    private static boolean backupPlaylists(List<PlayListInfo> playListInfos) {
        if (CollectionUtils.isEmpty(playListInfos)) {
            return true;
        } else {
            List<PlaylistSyncInfo> syncInfos = new ArrayList<>();
            for (PlayListInfo playListInfo : playListInfos) {
                syncInfos.add(new PlaylistSyncInfo(playListInfo));
            }
            return uploadPlaylists(syncInfos);
        }
    }

    /**
     * The root holds "playlists", a Gson string (not a nested array) of the playlist list. Each
     * playlist that has songs gets a key equal to its uniqueId, holding a Gson string of its
     * songs, and musicPlayTime and videoPlayTime are added. Unlike backupAll, third-party
     * playlists are not skipped here. Any exception yields null, which makes backupToCloud return
     * null.
     */
    private static String buildBackupJson() {
        try {
            JSONObject root = new JSONObject();

            List<PlayListInfo> allPlaylists = loadPlaylists(Framework.getContext());
            Gson gson = new Gson();
            root.put("playlists", gson.toJson(allPlaylists));

            PlayListInfo defaultPlaylistInfo = new PlayListInfo();
            defaultPlaylistInfo.id = 2147483645L;
            defaultPlaylistInfo.uniqueId = PlayListTable.DOWNLOAD_UNIQUE_ID;
            // Added after "playlists" is written, so the downloads entry contributes songs but is
            // not listed as a playlist.
            allPlaylists.add(0, defaultPlaylistInfo);

            for (PlayListInfo playListInfo : allPlaylists) {
                // A null result means the playlist has no songs, and its key is then left out of
                // the root.
                String playlistSongs = buildPlaylistSongsJson(playListInfo);
                if (TextUtils.isEmpty(playlistSongs)) {
                    continue;
                }
                root.put(playListInfo.uniqueId, playlistSongs);
            }

            long musicPlayTime = PlayTimeRecorder.getPlayTimeMillis(2);
            long videoPlayTime = PlayTimeRecorder.getPlayTimeMillis(0);
            root.put("musicPlayTime", musicPlayTime);
            root.put("videoPlayTime", videoPlayTime);

            return root.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    private static String buildPlaylistSongsJson(PlayListInfo playListInfo) {
        String selection = "play_list_id=" + playListInfo.id;
        List<MusicItemInfo> musics = MusicDbHelper.getMusicItems(Framework.getContext(), selection, null);
        if (CollectionUtils.isEmpty(musics)) {
            return null;
        }

        List<MusicSyncInfo> syncInfos = new ArrayList<>();
        for (MusicItemInfo musicItemInfo : musics) {
            syncInfos.add(new MusicSyncInfo(musicItemInfo));
        }

        Gson gson = new Gson();
        return gson.toJson(syncInfos);
    }

    /**
     * Mirrors buildBackupJson. Playlists are inserted first so that getPlaylistRowId can find the
     * rows the songs point to. Missing play-time keys read as 0 via optLong. An exception returns
     * false, but rows inserted before it remain.
     */
    private static boolean restoreFromJson(Context context, String text) {
        try {
            JSONObject root = new JSONObject(text);

            List<PlaylistSyncInfo> allPlaylists = new ArrayList<>();
            String json = root.optString("playlists");
            if (!TextUtils.isEmpty(json)) {
                Type type = new TypeToken<List<PlaylistSyncInfo>>() {
                }.getType();
                List<PlaylistSyncInfo> playlists = new Gson().fromJson(json, type);
                if (!CollectionUtils.isEmpty(playlists)) {
                    allPlaylists.addAll(playlists);
                }
            }
            boolean playlistsRestored = restorePlaylists(context, allPlaylists);
            SLogger.d("restore playlist completed, result: " + playlistsRestored + ", size: " + allPlaylists.size());

            // This entry has no id. getPlaylistRowId maps DOWNLOAD_UNIQUE_ID to the fixed
            // downloads row id.
            PlayListInfo playListDownloads = new PlayListInfo();
            playListDownloads.uniqueId = PlayListTable.DOWNLOAD_UNIQUE_ID;
            allPlaylists.add(0, new PlaylistSyncInfo(playListDownloads));
            for (PlaylistSyncInfo playlistSyncInfo : allPlaylists) {
                if (!TextUtils.isEmpty(playlistSyncInfo.thirdPlaylistId)) {
                    continue;
                }

                json = root.optString(playlistSyncInfo.uniqueId);
                if (TextUtils.isEmpty(json)) {
                    continue;
                }
                // The TypeToken subclass keeps the generic List element type at runtime so that
                // Gson builds MusicSyncInfo objects and not maps.
                Type type = new TypeToken<List<MusicSyncInfo>>() {
                }.getType();
                List<MusicSyncInfo> musics = new Gson().fromJson(json, type);
                if (!CollectionUtils.isEmpty(musics)) {
                    boolean ret = restorePlaylistSongs(context, playlistSyncInfo, musics);
                    SLogger.d("restore playlist songs completed, result: " + ret + ", name: " + playlistSyncInfo.name);
                }
            }

            long musicPlayTime = root.optLong("musicPlayTime");
            long videoPlayTime = root.optLong("videoPlayTime");
            // Added to the existing counters, so restoring the same JSON twice counts its play
            // time twice.
            PlayTimeRecorder.addPlayTime(2, musicPlayTime);
            PlayTimeRecorder.addPlayTime(0, videoPlayTime);

            return true;
        } catch (Exception ex) {
            SLogger.e("restore from ALiYun error", ex);
            return false;
        }
    }

    /**
     * Builds 16 decimal digits, each from SecureRandom.nextInt(10), keeping leading zeros. That
     * allows 10^16 possible codes.
     */
    private static String randomSuffix() {
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        while (code.length() < 16) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    public static String getAccountId() {
        return DefaultAvatarProvider.getInstance().getUserId();
    }

    public static long getLastBackupTime() {
        return SharePreferenceManager.getLong(Framework.getContext(), "music_backup", "key_last_time", 0);
    }

    /**
     * uniqueId must be non-null, since equals is called on it. Otherwise it returns the _id of the
     * first playlist row with that unique_id. When no row matches, it falls back to the same fixed
     * id used for downloads, so such songs are filed under that row id.
     */
    public static long getPlaylistRowId(String uniqueId) {
        if (uniqueId.equals(PlayListTable.DOWNLOAD_UNIQUE_ID)) {
            return 2147483645L;
        }
        long defaultRowId = 2147483645L;
        Context context = Framework.getContext();
        Cursor cursor = context.getContentResolver().query(
                PlayListTable.playListUri,
                new String[]{"_id"},
                "unique_id=?",
                new String[]{uniqueId},
                null);
        // -1 marks "no row found" and is never returned.
        long rowId = -1;
        try {
            if (cursor != null && cursor.moveToNext()) {
                rowId = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rowId != -1 ? rowId : defaultRowId;
    }

    /**
     * Uses the avatar provider's user id, while the store builds document paths from Framework's
     * account service.
     */
    public static boolean hasAccountId() {
        String accountId = getAccountId();
        return !TextUtils.isEmpty(accountId);
    }

    public static MBackupInfo fetchBackupInfo() {
        if (!hasAccountId()) {
            return null;
        }

        return MBackupStoreHelper.fetchBackupInfo();
    }

    /**
     * Returns null when there is no account, whereas the store returns an empty list on a miss or
     * timeout. Callers test with CollectionUtils.isEmpty, which covers both.
     */
    public static List<MusicSyncInfo> fetchPlaylistSongs(PlaylistSyncInfo playlistSyncInfo) {
        if (!hasAccountId()) {
            return null;
        }

        return MBackupStoreHelper.fetchPlaylistSongs(playlistSyncInfo);
    }

    public static List<PlaylistSyncInfo> fetchPlaylists() {
        if (!hasAccountId()) {
            return null;
        }
        return MBackupStoreHelper.fetchPlaylists();
    }

    /**
     * Reverses getAllPlayLists' order in place. Both backup routes use this, so uploaded playlist
     * order is the reverse of the database order.
     */
    private static List<PlayListInfo> loadPlaylists(Context context) {
        List<PlayListInfo> allPlaylists = MusicDbHelper.getAllPlayLists(context);
        Collections.reverse(allPlaylists);
        return allPlaylists;
    }

    public static void resetBackupState() {
        setLastBackupTime(0L);

        AvatarUtils.deleteAvatar();
    }

    /**
     * lastBackupTimestamp is applied only when positive and installServerTimestamp only when
     * nonzero, so an empty record leaves local values alone. Play times are always added.
     */
    private static void applyBackupInfo(MBackupInfo mBackupInfo) {
        if (null == mBackupInfo) {
            return;
        }

        if (mBackupInfo.lastBackupTimestamp > 0) {
            setLastBackupTime(mBackupInfo.lastBackupTimestamp);
        }

        if (mBackupInfo.installServerTimestamp != 0) {
            ServerTimeSync.setInstallServerTime(mBackupInfo.installServerTimestamp);
            ThreadUtils.setFirstInstallTime(Framework.getContext(), mBackupInfo.installServerTimestamp);
        }

        if (mBackupInfo.isExitFakeMode) {
            IFeatureService.ExtraFeatureRequest extraFeatureRequest = new IFeatureService.ExtraFeatureRequest();
            extraFeatureRequest.enabled = true;
            extraFeatureRequest.restored = true;
            extraFeatureRequest.featureStatus = mBackupInfo.featureStatus;
            Framework.getConfig().enableExtraFeature(extraFeatureRequest);
        }

        PlayTimeRecorder.addPlayTime(2, mBackupInfo.musicPlayTime);
        PlayTimeRecorder.addPlayTime(0, mBackupInfo.videoPlayTime);
    }

    /**
     * Never inserts rows. For each downloaded entry whose file still exists, it updates local rows
     * with the same file_path, building values with playlist id 0.
     */
    private static void restoreDeviceMusic() {
        PlayListInfo playListInfo = new PlayListInfo();
        playListInfo.uniqueId = PlayListTable.DEVICE_MUSIC_UNIQUE_ID;
        List<MusicSyncInfo> musicSyncInfos = fetchPlaylistSongs(new PlaylistSyncInfo(playListInfo));
        if (CollectionUtils.isEmpty(musicSyncInfos)) {
            return;
        }

        for (MusicSyncInfo musicSyncInfo : musicSyncInfos) {
            if (TextUtils.isEmpty(musicSyncInfo.filePath)) {
                continue;
            }
            File file = new File(musicSyncInfo.filePath);
            if (file.exists()) {
                String selection = "file_path=?";
                MusicDbHelper.updateMusicItems(
                        Framework.getContext(),
                        selection, new String[]{musicSyncInfo.filePath},
                        musicSyncInfo.buildContentValues(0L));
            }
        }
    }

    /**
     * Fetches the JSON from the base-URL-prefixed path synchronously, so it blocks the calling
     * thread. A null or empty response returns false before any parsing.
     */
    public static boolean restoreFromCloud(String code) {
        String path = String.format(
                "res/music_backup/%s/%s.json",
                Framework.getConfig().getAppName(), code
        );
        path = UrlSigner.prependBaseUrl(path);
        String text = MusicUtils.requestStringSync(path);
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        return restoreFromJson(Framework.getContext(), text);
    }

    /**
     * The return value only reflects whether the info record was fetched. Playlist and song
     * restore results are ignored. Order: info, playlists, songs per playlist, then device music.
     */
    public static boolean restoreAll() {
        boolean ret = true;

        MBackupInfo mBackupInfo = fetchBackupInfo();
        if (null != mBackupInfo) {
            applyBackupInfo(mBackupInfo);
        } else {
            ret = false;
        }

        List<PlaylistSyncInfo> allPlaylists = fetchPlaylists();
        if (!CollectionUtils.isEmpty(allPlaylists)) {
            restorePlaylists(Framework.getContext(), allPlaylists);
        } else {
            // A fresh list is used so the downloads entry is still processed when fetchPlaylists
            // returns null or empty.
            allPlaylists = new ArrayList<>();
        }

        PlayListInfo defaultDownloadPlaylist = new PlayListInfo();
        defaultDownloadPlaylist.uniqueId = PlayListTable.DOWNLOAD_UNIQUE_ID;
        allPlaylists.add(0, new PlaylistSyncInfo(defaultDownloadPlaylist));

        for (PlaylistSyncInfo playlistSyncInfo : allPlaylists) {
            if (!TextUtils.isEmpty(playlistSyncInfo.thirdPlaylistId)) {
                continue;
            }

            List<MusicSyncInfo> musicSyncInfos = fetchPlaylistSongs(playlistSyncInfo);
            if (!CollectionUtils.isEmpty(musicSyncInfos)) {
                restorePlaylistSongs(Framework.getContext(), playlistSyncInfo, musicSyncInfos);
            }
        }

        restoreDeviceMusic();

        return ret;
    }

    /**
     * Keeps songs that have a ytVideoId or an existing local file. It drops those already in the
     * target playlist with the same unique_id, then inserts the rest in one batch. Songs with an
     * empty uniqueId are not in the lookup, so they are never treated as already present.
     */
    private static boolean restorePlaylistSongs(Context context, PlaylistSyncInfo playlistSyncInfo, List<MusicSyncInfo> musicSyncInfos) {
        try {
            // ignore not exists local files
            List<MusicSyncInfo> needRestore = new ArrayList<>();
            for (MusicSyncInfo musicSyncInfo : musicSyncInfos) {
                if (!TextUtils.isEmpty(musicSyncInfo.ytVideoId) || (!TextUtils.isEmpty(musicSyncInfo.filePath) && new File(musicSyncInfo.filePath).exists())) {
                    needRestore.add(musicSyncInfo);
                }
            }
            if (CollectionUtils.isEmpty(needRestore)) {
                return true;
            }

            // 防止重复导入
            long playListRowId = getPlaylistRowId(playlistSyncInfo.uniqueId);
            List<String> uniqueIds = new ArrayList<>();
            for (MusicSyncInfo musicSyncInfo : needRestore) {
                if (!TextUtils.isEmpty(musicSyncInfo.uniqueId)) {
                    uniqueIds.add(musicSyncInfo.uniqueId);
                }
            }
            Pair<String, String[]> pair = SelectionBuilder.buildInSelection("unique_id", uniqueIds);
            String selection = pair.first + " AND play_list_id=" + playListRowId;
            List<MusicItemInfo> repeatMusics = MusicDbHelper.getMusicItems(Framework.getContext(), selection, pair.second);
            if (!CollectionUtils.isEmpty(repeatMusics)) {
                List<MusicSyncInfo> repeatMusicSyncInfos = new ArrayList<>();
                for (MusicItemInfo musicItemInfo : repeatMusics) {
                    repeatMusicSyncInfos.add(new MusicSyncInfo(musicItemInfo));
                }
                // removeAll compares rows rebuilt as MusicSyncInfo with the downloaded objects, so
                // what counts as a duplicate depends on MusicSyncInfo.equals.
                needRestore.removeAll(repeatMusicSyncInfos);
            }
            if (CollectionUtils.isEmpty(needRestore)) {
                return true;
            }

            // Inserts in reverse of the received order, so the last song in the backup list gets
            // the earliest new row.
            Collections.reverse(needRestore);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (MusicSyncInfo musicSyncInfo : needRestore) {
                ContentProviderOperation.Builder builder = SyncOperationBuilders.buildInsert(MusicContract.CONTENT_URI);
                builder.withValues(musicSyncInfo.buildContentValues(playListRowId));
                operations.add(builder.build());
            }

            // The package name is used as the provider authority. A failure is caught below and
            // gives false.
            context.getContentResolver().applyBatch(context.getPackageName(), operations);

            return true;
        } catch (Exception ex) {
            SLogger.e("restore playlist song error", ex);
            return false;
        }
    }

    /**
     * Uses the same duplicate filter as restorePlaylistSongs, keyed on unique_id and
     * PlaylistSyncInfo.equals, but inserts in received order without reversing. Entries with an
     * empty uniqueId never match an existing row.
     */
    private static boolean restorePlaylists(Context context, List<PlaylistSyncInfo> allPlaylists) {
        if (CollectionUtils.isEmpty(allPlaylists)) {
            return true;
        }

        try {
            // ignore repeat playlists
            List<PlaylistSyncInfo> needRestore = new ArrayList<>(allPlaylists);
            List<String> uniqueIds = new ArrayList<>();
            for (PlaylistSyncInfo playListInfo : allPlaylists) {
                if (!TextUtils.isEmpty(playListInfo.uniqueId)) {
                    uniqueIds.add(playListInfo.uniqueId);
                }
            }
            Pair<String, String[]> pair = SelectionBuilder.buildInSelection("unique_id", uniqueIds);
            List<PlayListInfo> repeatPlaylists = MusicDbHelper.queryPlayLists(Framework.getContext(), pair.first, pair.second);
            if (!CollectionUtils.isEmpty(repeatPlaylists)) {
                List<PlaylistSyncInfo> repeatPlaylistSyncInfos = new ArrayList<>();
                for (PlayListInfo playListInfo : repeatPlaylists) {
                    repeatPlaylistSyncInfos.add(new PlaylistSyncInfo(playListInfo));
                }
                needRestore.removeAll(repeatPlaylistSyncInfos);
            }

            if (!CollectionUtils.isEmpty(needRestore)) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (PlaylistSyncInfo playListInfo : needRestore) {
                    ContentProviderOperation.Builder builder = SyncOperationBuilders.buildInsert(PlayListTable.playListUri);
                    builder.withValues(playListInfo.buildContentValues());
                    operations.add(builder.build());
                }

                context.getContentResolver().applyBatch(context.getPackageName(), operations);
            }

            return true;
        } catch (Exception ex) {
            SLogger.e("restore playlist error", ex);
            return false;
        }
    }

    /**
     * Writes the same preferences file and key that getLastBackupTime reads.
     */
    public static void setLastBackupTime(long timestamp) {
        SharePreferenceManager.putLong(Framework.getContext(), "music_backup", "key_last_time", timestamp);
    }
}
