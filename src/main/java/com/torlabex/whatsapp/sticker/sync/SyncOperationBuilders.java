/*
 * Creates builders for content provider operations. For URIs whose string contains "sync", it
 * fills in the sync columns in advance, and BaseSyncInfo reads those columns back. Callers add
 * their own values and build the operation.
 */
package com.torlabex.whatsapp.sticker.sync;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.util.ActivityUtils;

import time.TimeUtils;

public abstract class SyncOperationBuilders {
    public static ContentProviderOperation.Builder buildDelete(Uri uri) {
        return ContentProviderOperation.newDelete(uri);
    }

    public static ContentProviderOperation.Builder buildInsert(Uri uri) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);

        if (isSyncUri(uri)) {
            // 同步相关字段
            builder.withValue("syn_status", 0);
            builder.withValue("unique_id", ActivityUtils.generateUniqueId());
            builder.withValue("last_modify_time", TimeUtils.now());
        }

        return builder;
    }

    /**
     * An update sets syn_status to 1 and refreshes the time, but leaves the existing unique_id
     * unchanged.
     */
    public static ContentProviderOperation.Builder buildUpdate(Uri uri) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);

        if (isSyncUri(uri)) {
            // 同步相关字段
            builder.withValue("syn_status", 1);
            builder.withValue("last_modify_time", TimeUtils.now());
        }

        return builder;
    }

    private static boolean isSyncUri(Uri uri) {
        return uri.toString().contains("sync");
    }
}
