/*
 * Stores and reads backup data in Firestore under user_data_new/<accountId>_<accountType>. The
 * layout is info/value (an MBackupInfo object), playlists/value, and songs/<playlist uniqueId>;
 * the last two each have one "items" field holding a Gson JSON string. Each method blocks its
 * caller on a CountDownLatch until the task callback fires or a timeout passes: 20 s for reads, 15
 * s for the info write, 8 s for list writes. Task listeners added without an executor run on the
 * main thread, so calling these from it would wait out the timeout. List uploads are skipped when
 * the JSON's hash matches the one cached after the last successful write.
 */
package com.torlabex.music.util;

import provider.FirestoreProvider;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.common.reflect.TypeToken;
import com.google.firebase.firestore.DocumentReference;
import com.google.gson.Gson;
import com.torlabex.music.sync.MusicSyncInfo;
import com.torlabex.music.sync.PlaylistSyncInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class MBackupStoreHelper {

    /**
     * Set once, in the static initializer, from FirestoreProvider.
     */
    private static com.google.firebase.firestore.FirebaseFirestore firestore;

    static {
        firestore = FirestoreProvider.getFirestore();
    }

    /**
     * Returns null when the document is missing, the read fails, or 20 s pass. The await result is
     * ignored, and a callback arriving after the timeout writes into an array nobody reads.
     */
    public static MBackupRestoreHelper.MBackupInfo fetchBackupInfo() {
        final MBackupRestoreHelper.MBackupInfo[] out = new MBackupRestoreHelper.MBackupInfo[1];
        DocumentReference reference = firestore.collection("user_data_new")
                .document(getUserDocumentId())
                .collection("info")
                .document("value");
        CountDownLatch countDownLatch = new CountDownLatch(1);

        reference.get().addOnSuccessListener(doc -> {
            if (doc.exists()) {
                out[0] = doc.toObject(MBackupRestoreHelper.MBackupInfo.class);
            }
            countDownLatch.countDown();
        }).addOnFailureListener(e -> countDownLatch.countDown());

        try {
            countDownLatch.await(20, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        return out[0];
    }

    /**
     * Returns an empty list when the document is missing, the read fails, or the wait times out.
     * On timeout a new list is returned, so a late callback cannot change the caller's result. An
     * absent items field makes Gson return null, which adds nothing.
     */
    public static List<MusicSyncInfo> fetchPlaylistSongs(PlaylistSyncInfo playlistSyncInfo) {
        DocumentReference reference = firestore.collection("user_data_new")
                .document(getUserDocumentId())
                .collection("songs")
                .document(playlistSyncInfo.uniqueId);

        final List<MusicSyncInfo> out = new ArrayList<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);

        reference.get().addOnSuccessListener(doc -> {
            if (doc.exists()) {
                String json = (String) doc.get("items");
                Type type = new TypeToken<List<MusicSyncInfo>>() {
                }.getType();
                List<MusicSyncInfo> musics = new Gson().fromJson(json, type);
                if (!CollectionUtils.isEmpty(musics)) {
                    out.addAll(musics);
                }
            }
            countDownLatch.countDown();
        }).addOnFailureListener(e -> countDownLatch.countDown());

        boolean completed = false;
        try {
            completed = countDownLatch.await(20, TimeUnit.SECONDS);
        } catch (Exception e) {
        }

        return completed ? out : new ArrayList<>();
    }

    /**
     * Same blocking pattern as fetchPlaylistSongs, reading the single playlists/value document.
     */
    public static List<PlaylistSyncInfo> fetchPlaylists() {
        DocumentReference reference = firestore.collection("user_data_new")
                .document(getUserDocumentId())
                .collection("playlists")
                .document("value");

        final List<PlaylistSyncInfo> out = new ArrayList<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);

        reference.get().addOnSuccessListener(doc -> {
            if (doc.exists()) {
                String json = (String) doc.get("items");
                Type type = new TypeToken<List<PlaylistSyncInfo>>() {
                }.getType();
                List<PlaylistSyncInfo> playlists = new Gson().fromJson(json, type);
                if (!CollectionUtils.isEmpty(playlists)) {
                    out.addAll(playlists);
                }
            }
            countDownLatch.countDown();
        }).addOnFailureListener(e -> countDownLatch.countDown());

        boolean completed = false;
        try {
            completed = countDownLatch.await(20, TimeUnit.SECONDS);
        } catch (Exception e) {
        }

        return completed ? out : new ArrayList<>();
    }

    /**
     * The key is the caller's cache key, such as "p_songs_<uniqueId>" or "playlist". It shares the
     * music_backup preferences with the last backup time.
     */
    private static void cacheHash(String uniqueId, String json) {
        String hash = hashOf(json);
        SharePreferenceManager.putString(Framework.getContext(), "music_backup", uniqueId, hash);
    }

    /**
     * Always writes, with no hash check, and set replaces the whole document. Returns false on
     * failure or when no callback arrives within 15 s.
     */
    public static boolean uploadBackupInfo(MBackupRestoreHelper.MBackupInfo mBackupInfo) {
        DocumentReference reference = firestore.collection("user_data_new")
                .document(getUserDocumentId())
                .collection("info")
                .document("value");

        final boolean[] out = new boolean[1];

        CountDownLatch countDownLatch = new CountDownLatch(1);

        reference.set(mBackupInfo).addOnSuccessListener(aVoid -> {
            out[0] = true;
            SLogger.d("upload backup info success");
            countDownLatch.countDown();
        }).addOnFailureListener(e -> {
            out[0] = false;
            countDownLatch.countDown();
            SLogger.e("upload backup info error");
        });

        try {
            countDownLatch.await(15, TimeUnit.SECONDS);
        } catch (Exception e) {
        }

        return out[0];
    }

    public static boolean uploadPlaylistSongs(PlaylistSyncInfo playlistSyncInfo, List<MusicSyncInfo> musicSyncInfos) {
        DocumentReference reference = firestore.collection("user_data_new")
                .document(getUserDocumentId())
                .collection("songs")
                .document(playlistSyncInfo.uniqueId);

        // For uniqueId "abc" the cache key is "p_songs_abc", which keeps song hashes apart from
        // the "playlist" key.
        String cacheKey = "p_songs_" + playlistSyncInfo.uniqueId;
        Gson gson = new Gson();
        String json = gson.toJson(musicSyncInfos);
        if (!isChanged(cacheKey, json)) {
            SLogger.d("backup playlist songs is not changed, name: " + playlistSyncInfo.name);
            return true;
        }

        boolean[] out = new boolean[1];

        Map<String, String> newRecord = new HashMap<>();
        newRecord.put("items", json);

        CountDownLatch countDownLatch = new CountDownLatch(1);
        reference.set(newRecord).addOnSuccessListener(aVoid -> {
            out[0] = true;
            // The hash is cached only after a successful write, so a failed upload is attempted
            // again on the next backup.
            cacheHash(cacheKey, json);
            countDownLatch.countDown();
        }).addOnFailureListener(e -> {
            out[0] = false;
            countDownLatch.countDown();
        });

        try {
            // On timeout it returns false, yet a write that succeeds later still caches its hash
            // through the listener.
            countDownLatch.await(8, TimeUnit.SECONDS);
        } catch (Exception e) {
        }

        return out[0];
    }

    public static boolean uploadPlaylists(List<PlaylistSyncInfo> playlistSyncInfos) {
        // An empty list returns true without writing, so the remote playlists document keeps its
        // previous contents.
        if (CollectionUtils.isEmpty(playlistSyncInfos)) return true;

        DocumentReference reference = firestore.collection("user_data_new")
                .document(getUserDocumentId())
                .collection("playlists")
                .document("value");
        Gson gson = new Gson();
        String json = gson.toJson(playlistSyncInfos);
        if (!isChanged("playlist", json)) {
            SLogger.d("backup playlist is not changed");
            return true;
        }

        boolean[] out = new boolean[1];

        Map<String, String> newRecord = new HashMap<>();
        newRecord.put("items", json);

        CountDownLatch countDownLatch = new CountDownLatch(1);

        reference.set(newRecord).addOnSuccessListener(aVoid -> {
            out[0] = true;
            cacheHash("playlist", json);
            countDownLatch.countDown();
        }).addOnFailureListener(e -> {
            out[0] = false;
            countDownLatch.countDown();
        });

        try {
            countDownLatch.await(8, TimeUnit.SECONDS);
        } catch (Exception e) {
        }

        return out[0];
    }

    private static String hashOf(String json) {
        return HashUtils.hash(json);
    }

    /**
     * For account id 42 and account type 1 the document id is "42_1".
     */
    private static String getUserDocumentId() {
        return Framework.getAccountService().getAccountId() + "_" + Framework.getAccountService().getAccountType();
    }

    /**
     * Compares case-insensitively against the hash stored under the same key.
     */
    private static boolean isChanged(String uniqueId, String json) {
        String cachedHash = SharePreferenceManager.getString(Framework.getContext(), "music_backup", uniqueId, "");
        String newHash = hashOf(json);
        return !newHash.equalsIgnoreCase(cachedHash);
    }
}
