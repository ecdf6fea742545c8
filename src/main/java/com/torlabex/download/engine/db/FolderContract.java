package com.torlabex.download.engine.db;

import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The uri of the library's folder records (Folder), watched by the folder list.
 */
public abstract class FolderContract {
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/folder");
}
