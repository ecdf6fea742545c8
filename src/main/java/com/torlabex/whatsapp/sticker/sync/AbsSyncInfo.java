package com.torlabex.whatsapp.sticker.sync;

import android.content.ContentValues;

/**
 * An item that is backed up to the cloud and restored from it: it writes its own row on restore
 * and says whether restoring needs a file download.
 */
public abstract class AbsSyncInfo extends BaseSyncInfo {
    public AbsSyncInfo() {
    }

    public AbsSyncInfo(BaseSyncInfo info) {
        super(info);
    }

    public abstract ContentValues buildContentValues();

    public abstract boolean shouldDownload();
}
