/*
 * Keeps, for each media type, a set of extra folders for the media scanner, stored as a JSON
 * string array in shared preferences. Adding a folder loads the set, saves it only if the folder
 * is new, and then starts a scan of that media type on a background task. getScanFolders reads the
 * "scan_list" scope.
 */
package com.galvalia.music.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;

import scanner.MediaScanner;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public abstract class MusicScanFolderHelper {
    private static void addFolderToSet(Context context, int mediaType, String scope, String newFolder) {
        Set<String> folderSet = loadScanFolders(context, mediaType, scope);
        // A duplicate folder skips the write, but addScanFolder still triggers a rescan.
        if (!folderSet.contains(newFolder)) {
            folderSet.add(newFolder);
            saveScanFolders(context, mediaType, scope, folderSet);
        }
    }

    public static void addScanFolder(Context context, int mediaType, String newFolder) {
        addFolderToSet(context, mediaType, "scan_list", newFolder);
        TaskExecutor.execute(() -> rescanMedia(context, mediaType));
    }

    private static String buildScanFoldersKey(int mediaType, String scope) {
        // For example, scope "scan_list" and media type 1 give the key "scan_list_scan_folders_1".
        return scope + "_scan_folders_" + mediaType;
    }

    private static void rescanMedia(Context context, int mediaType) {
        MediaScanner.scan(context, mediaType);
    }

    public static Set<String> loadScanFolders(Context context, int mediaType, String scope) {
        String key = buildScanFoldersKey(mediaType, scope);
        String value = SharePreferenceManager.getString(context, key, scope, "");
        // A missing or empty stored value yields a new, empty, mutable set, so callers can add to
        // it directly.
        if (TextUtils.isEmpty(value)) {
            return new HashSet<>();
        }
        Type type = new TypeToken<Set<String>>() { }.getType();
        return new Gson().fromJson(value, type);
    }

    public static Set<String> getScanFolders(Context context, int mediaType) {
        return loadScanFolders(context, mediaType, "scan_list");
    }

    private static void saveScanFolders(Context context, int mediaType, String scope, Set<String> foldersSet) {
        // An empty set removes the key instead of storing "[]", so a later load takes the
        // empty-value branch.
        if (CollectionUtils.isEmpty(foldersSet)) {
            SharePreferenceManager.remove(context, buildScanFoldersKey(mediaType, scope), scope);
            SLogger.d("clear scan folders, mediaType: " + mediaType);
        } else {
            String value = new Gson().toJson(foldersSet);
            SharePreferenceManager.putString(context, buildScanFoldersKey(mediaType, scope),  scope, value);
            SLogger.d("save scan folders, mediaType: " + mediaType + ", value: " + foldersSet);
        }
    }
}
