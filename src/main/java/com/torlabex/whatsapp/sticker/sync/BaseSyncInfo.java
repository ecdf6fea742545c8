/*
 * Holds the three sync columns that every synced record carries. Its getters fill in a missing
 * timestamp or id on first use and then keep that value.
 */
package com.torlabex.whatsapp.sticker.sync;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torlabex.whatsapp.sticker.util.ActivityUtils;

import java.io.Serializable;

import time.TimeUtils;

@Keep
public class BaseSyncInfo implements Serializable {
    public int syncStatus;
    public String uniqueId;
    public long lastModifyTime;

    public BaseSyncInfo() {
    }

    public BaseSyncInfo(BaseSyncInfo baseSyncInfo) {
        this.uniqueId = baseSyncInfo.uniqueId;
        this.lastModifyTime = baseSyncInfo.lastModifyTime;
        this.syncStatus = baseSyncInfo.syncStatus;
    }

    /**
     * Reads the columns by name from the cursor's current row, so the cursor must already point at
     * a row that has "unique_id", "syn_status" and "last_modify_time".
     */
    public void appendSyncInfo(Cursor cursor) {
        this.uniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
        this.syncStatus = cursor.getInt(cursor.getColumnIndex("syn_status"));
        this.lastModifyTime = cursor.getLong(cursor.getColumnIndex("last_modify_time"));
    }

    public long getLastModifyTime() {
        if (lastModifyTime == 0) {
            lastModifyTime = TimeUtils.now();
        }
        return lastModifyTime;
    }

    public String getUniqueId() {
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = ActivityUtils.generateUniqueId();
        }
        return uniqueId;
    }
}
