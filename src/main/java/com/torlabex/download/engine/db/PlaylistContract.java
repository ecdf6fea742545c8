package com.torlabex.download.engine.db;

import android.net.Uri;

/**
 * The uri of the play-list table (PlayListTable), watched by the play-list screens.
 */
public abstract class PlaylistContract {
    public static final Uri CONTENT_URI = PlayListTable.CONTENT_URI;
}
