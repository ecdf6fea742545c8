/*
 * Runs music-item and playlist queries against a content Uri built from any authority passed in.
 * The resulting cursor goes to MusicDbHelper, which turns it into model lists.
 */
package com.torlabex.download.engine.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public abstract class MediaQueryHelper {

    public static Uri buildContentUri(String authority, String tableName) {
        return Uri.parse("content://" + resolveAuthority(authority) + "/" + tableName);
    }

    private static String resolveAuthority(String authority) {
        return authority;
    }

    public static List<MusicItemInfo> queryMusicItems(Context context, String authority, String selection, String[] selectionArgs) {
        Uri uri = buildContentUri(authority, "music_item");
        Cursor cursor = context.getContentResolver().query(uri, MusicContract.projection, selection, selectionArgs, null);
        // This method does not check the cursor for null or close it; both are left to
        // MusicDbHelper.
        return MusicDbHelper.readMusicItems(context, cursor);
    }

    public static List<PlayListInfo> queryPlayLists(Context context, String authority, String selection, String[] selectionArgs) {
        Uri uri = buildContentUri(authority, "play_list");
        Cursor cursor = context.getContentResolver().query(uri, PlayListTable.playListColumns, selection, selectionArgs, null);
        // Playlists use PlayListTable.playListColumns as their projection, not
        // MusicContract.projection.
        return MusicDbHelper.readPlayLists(cursor);
    }

}
