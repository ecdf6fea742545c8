package com.torlabex.whatsapp.sticker.sync.db;

import com.torlabex.whatsapp.sticker.cloud.CloudStorageInfo;

/**
 * One queued cloud transfer (a row of the cloud_task table): type 1 uploads, type 2 downloads.
 */
public class SyncTaskDataInfo {
    public int syncTaskType;
    public String syncItemType;
    public String itemUniqueId;
    public String referenceFilePath;
    public CloudStorageInfo cloudStorageInfo;

    public SyncTaskDataInfo(int taskType) {
        this.syncTaskType = taskType;
    }
}
