/*
 * Base for sync records backed by a file. It turns a record into queued cloud tasks: it works out
 * a local download path or a server upload path, then writes a SyncTaskDataInfo through
 * CloudTaskWriter. Subclasses supply the sync group, the item type and the download directory, and
 * the group and type also name the folder on the server.
 */
package com.torlabex.whatsapp.sticker.sync;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.cloud.CloudStorageInfo;
import com.torlabex.whatsapp.sticker.sync.db.SyncTaskDataInfo;
import com.dalmelia.lib.uitls.HashUtils;

import java.io.File;

import sync.cloud.CloudTaskWriter;

@Keep
public abstract class AbsFileSyncInfo extends AbsSyncInfo {
    private static final String USER_DATA_ROOT = "user_data";

    public AbsFileSyncInfo() {
    }

    public AbsFileSyncInfo(BaseSyncInfo info) {
        super(info);
    }

    /**
     * A name with an extension becomes hash(base + uniqueId) plus the original extension, so the
     * local name depends only on the server name and the record's id. For example, "a.tar.gz" with
     * uniqueId "u1" becomes hash("a.taru1") + ".gz", because the split is at the last dot. Names
     * with no dot, with only a leading dot (".cfg", position 0) or with a trailing dot ("a.") are
     * kept as they are. The uniqueId field is read directly, so no id is generated here.
     */
    private File getDownloadTargetFile(CloudStorageInfo cloudStorageInfo) {
        String fileName = cloudStorageInfo.getServerFileName();

        // 有扩展名时，本地文件名取原文件名与uniqueId的哈希值，并保留扩展名
        int firstPos = fileName.lastIndexOf(".");
        if (firstPos > 0) {
            String nameWithoutPostfix = fileName.substring(0, firstPos);
            String postfix = fileName.substring(firstPos + 1);
            String deterministicName = HashUtils.hash(nameWithoutPostfix + uniqueId);
            String newName = deterministicName;
            if (!TextUtils.isEmpty(postfix)) {
                newName += "." + postfix;
                fileName = newName;
            }
        }

        return new File(getDownloadDir(), fileName);
    }

    /**
     * For example, account id "42" of type "g", group "sticker", item type "pack" and file
     * "x.webp" give "user_data/42_g/sticker_pack/x.webp".
     */
    private String getServerPath(File file) {

        String path = USER_DATA_ROOT
                + "/" + Framework.getAccountService().getAccountId() + "_" + Framework.getAccountService().getAccountType()
                + "/" + getDir()
                + "/" + file.getName();

        return path;
    }

    protected File addDownloadTask(CloudStorageInfo cloudStorageInfo) {

        File file = getDownloadTargetFile(cloudStorageInfo);
        SyncTaskDataInfo syncTaskDataInfo = new SyncTaskDataInfo(2);
        syncTaskDataInfo.syncItemType = getSyncItemType();
        syncTaskDataInfo.itemUniqueId = uniqueId;
        syncTaskDataInfo.referenceFilePath = file.getAbsolutePath();
        syncTaskDataInfo.cloudStorageInfo = cloudStorageInfo;
        CloudTaskWriter.insertTask(Framework.getContext(), syncTaskDataInfo);

        return file;
    }

    protected CloudStorageInfo addUploadTask(File file) {

        String serverPath = getServerPath(file);
        CloudStorageInfo dataInfo = CloudStorageInfo.buildALiYun(serverPath);
        SyncTaskDataInfo syncTaskDataInfo = new SyncTaskDataInfo(1);
        syncTaskDataInfo.syncItemType = getSyncItemType();
        syncTaskDataInfo.itemUniqueId = uniqueId;
        syncTaskDataInfo.referenceFilePath = file.getAbsolutePath();
        syncTaskDataInfo.cloudStorageInfo = dataInfo;
        CloudTaskWriter.insertTask(Framework.getContext(), syncTaskDataInfo);

        return dataInfo;
    }

    protected String getDir() {
        return getSyncGroup() + "_" + getSyncItemType();
    }

    @Override
    public boolean shouldDownload() {
        return true;
    }

    protected abstract String getSyncGroup();

    protected abstract String getSyncItemType();

    /**
     * 下载文件存放的目录
     */
    protected abstract File getDownloadDir();
}
