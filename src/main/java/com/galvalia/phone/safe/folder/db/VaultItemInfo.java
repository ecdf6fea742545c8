package com.galvalia.phone.safe.folder.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * A file kept in the vault: where it lies now (path, inside the app's private storage) and where
 * it came from (originPath, where export puts it back).
 */
public class VaultItemInfo implements Serializable {
    /** mediaType values: the loader's types. */
    public static final int TYPE_MEDIA = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_FILE = 6;

    public long id;
    public String name;
    public String path;
    public String originPath;
    public String mimeType;
    public int mediaType;
    public long size;
    public long parentId = -1;
    public long addTime;

    public static VaultItemInfo fromCursor(Cursor c) {
        VaultItemInfo info = new VaultItemInfo();
        info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        info.name = c.getString(c.getColumnIndexOrThrow("name"));
        info.path = c.getString(c.getColumnIndexOrThrow("path"));
        info.originPath = c.getString(c.getColumnIndexOrThrow("origin_path"));
        info.mimeType = c.getString(c.getColumnIndexOrThrow("mime_type"));
        info.mediaType = c.getInt(c.getColumnIndexOrThrow("media_type"));
        info.size = c.getLong(c.getColumnIndexOrThrow("size"));
        info.parentId = c.getLong(c.getColumnIndexOrThrow("parent_id"));
        info.addTime = c.getLong(c.getColumnIndexOrThrow("add_time"));
        return info;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        values.put("origin_path", originPath);
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        values.put("size", size);
        values.put("parent_id", parentId);
        values.put("add_time", addTime);
        return values;
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
