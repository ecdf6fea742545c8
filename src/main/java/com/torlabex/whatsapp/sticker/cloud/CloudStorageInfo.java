package com.torlabex.whatsapp.sticker.cloud;

/**
 * Where a file lies in cloud storage: the provider and the object path.
 */
public class CloudStorageInfo {
    public static final String TYPE_ALIYUN = "aliyun";

    public String type;
    public String serverPath;

    public static CloudStorageInfo buildALiYun(String serverPath) {
        CloudStorageInfo info = new CloudStorageInfo();
        info.type = TYPE_ALIYUN;
        info.serverPath = serverPath;
        return info;
    }

    /** The object's file name, the last segment of its path. */
    public String getServerFileName() {
        return serverPath.substring(serverPath.lastIndexOf('/') + 1);
    }
}
